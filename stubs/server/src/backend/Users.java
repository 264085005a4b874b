// Stand-in for the app's backend: accounts, profiles, feedback, push history, adverts and reports.
package backend;

import backend.Backend.ApiError;
import backend.Backend.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Backend.map;

final class Users {
    private Users() { }

    static void register(Backend b) {
        b.on("/user/getIdentifyingCode.do", r -> {
            String phone = r.need("phone", "Please enter a phone number");
            String code = String.format("%06d", b.random.nextInt(1000000));
            b.codes.put(phone, code);
            return map("code", code);
        });
        b.on("/user/register.do", r -> {
            String phone = r.need("phone", "Please enter a phone number");
            String password = r.need("password", "Please enter a password");
            if (byPhone(b, phone) != null) throw new ApiError("This phone number is already registered");
            if (!r.str("code").equals(b.codes.get(phone))) throw new ApiError("The verification code is wrong");
            b.codes.remove(phone);
            User u = new User();
            u.id = b.next("user");
            u.phone = phone;
            u.telephone = phone;
            u.password = password;
            u.name = "User" + u.id;
            b.users.put(u.id, u);
            r.after = () -> Backend.createChatAccount(u.id);
            return null;
        });
        b.on("/user/login.do", r -> {
            User u = byPhone(b, r.need("phone", "Please enter a phone number"));
            if (u == null) throw new ApiError("This phone number is not registered");
            if (!u.password.equals(r.str("password"))) throw new ApiError("Wrong password");
            return map("userId", u.id, "userName", u.name, "headImgUrl", u.avatar);
        });
        b.on("/user/updatePassword.do", r -> {
            User u = byPhone(b, r.need("phone", "Please enter a phone number"));
            if (u == null) throw new ApiError("This phone number is not registered");
            u.password = r.need("newPwd", "Please enter a password");
            return null;
        });
        b.on("/user/getOneUserInfoByUserId.do", r -> info(b.me(r)));
        b.on("/user/updateUserAvatar.do", r -> {
            b.me(r).avatar = r.need("headImgUrl", "Please upload a picture");
            return null;
        });
        b.on("/user/updateUserInfoByUserId.do", r -> {
            User u = b.me(r);
            String birthday = r.str("birthday");
            if (!birthday.isEmpty() && !birthday.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) throw new ApiError("The birthday must be yyyy-MM-dd");
            if (!r.str("sex").isEmpty()) {
                if (!r.str("sex").matches("[01]")) throw new ApiError("Unknown sex");
                u.sex = r.num("sex", 0);
            }
            u.name = or(r.str("name"), u.name);
            u.telephone = or(r.str("telephone"), u.telephone);
            u.email = or(r.str("email"), u.email);
            u.coord = or(r.str("coord"), u.coord);
            u.type = or(r.str("type"), u.type);
            u.idno = or(r.str("idNo"), u.idno);
            u.realname = or(r.str("realName"), u.realname);
            u.description = or(r.str("desc"), u.description);
            u.birthday = or(birthday, u.birthday);
            u.address = or(r.str("address"), u.address);
            return null;
        });
        b.on("/user/addAdvice.do", r -> {
            b.advices.add(map("userId", r.num("userId", 0), "phone", r.str("phone"),
                    "content", r.need("adviceContent", "Please enter your feedback"), "time", System.currentTimeMillis()));
            return null;
        });
        b.on("/user/saveCompanyInfo.do", r -> {
            User u = b.me(r);
            Map<String, String> c = new java.util.LinkedHashMap<>();
            for (String k : new String[]{"companyName", "address", "telephone", "phone", "location", "organizationCode", "imgPath", "email"})
                c.put(k, r.need(k, "Please fill in " + k));
            u.company = c;
            u.isapprove = 2;
            return null;
        });
        b.list("/user/getListOtherUserInfoByUserId.do", r -> {
            List<Object> out = new ArrayList<>();
            for (String id : r.str("otherUserId").split(",")) {
                try {
                    User u = b.users.get(Integer.parseInt(id.trim()));
                    if (u != null) out.add(info(u));
                } catch (NumberFormatException ignored) { }
            }
            return out;
        });
        b.list("/mjpush/getAll.do", r -> {
            int me = r.num("userId", 0);
            List<Object> out = new ArrayList<>();
            for (Backend.Push p : b.page(r, b.pushes, p -> p.time, p -> p.userId == null || p.userId == me))
                out.add(map("pushContent", p.content, "createTime", String.valueOf(p.time)));
            return out;
        });
        b.list("/advert/getAll.do", r -> {
            int type = r.num("type", 1);
            List<Object> out = new ArrayList<>();
            for (Backend.Advert a : b.adverts)
                if (a.type == type) out.add(map("advertTitle", a.title, "advertImgPath", a.imgPath, "advertUrl", a.url));
            return out;
        });
        b.list("/message/getAllReport.do", r -> b.reasons);
        b.on("/message/saveMessageReport.do", r -> {
            User u = b.me(r);
            int reason = r.num("reportId", 0);
            if (reason < 1 || reason > b.reasons.size()) throw new ApiError("Please choose a reason");
            b.reports.add(map("userId", u.id, "businessId", r.num("businessId", 0), "reportId", reason,
                    "type", r.num("type", 0), "time", System.currentTimeMillis()));
            return null;
        });
    }

    static User byPhone(Backend b, String phone) {
        for (User u : b.users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    static Map<String, Object> info(User u) {
        return map("id", u.id, "name", u.name, "sex", u.sex, "birthday", u.birthday, "address", u.address,
                "telephone", u.telephone, "email", u.email, "coord", u.coord, "type", u.type, "idno", u.idno,
                "realname", u.realname, "description", u.description, "isapprove", u.isapprove, "avatarpath", u.avatar);
    }

    private static String or(String value, String old) { return value.isEmpty() ? old : value; }
}
