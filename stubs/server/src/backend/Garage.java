// Stand-in for the app's backend: car brands and models, the user's garage and car logs.
package backend;

import backend.Backend.ApiError;
import backend.Backend.Brand;
import backend.Backend.Car;
import backend.Backend.CarLog;
import backend.Backend.Model;
import backend.Backend.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Backend.map;

final class Garage {
    private Garage() { }

    static void register(Backend b) {
        b.list("/brand/allBrand.do", r -> {
            List<Object> out = new ArrayList<>();
            for (Brand br : b.brands) out.add(map("id", br.id, "name", br.name));
            return out;
        });
        b.list("/brand/allBrandModel.do", r -> {
            List<Object> out = new ArrayList<>();
            for (Brand br : b.brands)
                if (br.id == r.num("brand_id", 0)) for (Model m : br.models) out.add(map("id", m.id, "name", m.name));
            return out;
        });
        b.on("/user/saveCar.do", r -> {
            Car c = new Car();
            c.userId = b.me(r).id;
            c.model = model(b, r);
            c.carAge = r.need("carAge", "Please choose the year");
            c.numberNo = r.num("numberNo", 0);
            c.imgPath = r.str("imgPath");
            c.time = System.currentTimeMillis();
            c.id = b.next("car");
            b.cars.add(c);
            return map("id", c.id, "garageId", c.id);
        });
        b.on("/user/updateCar.do", r -> {
            Car c = car(b, r);
            if (c.userId != b.me(r).id) throw new ApiError("You can only edit your own car");
            if (!r.str("brandModelId").isEmpty()) c.model = model(b, r);
            if (!r.str("carAge").isEmpty()) c.carAge = r.str("carAge");
            if (!r.str("numberNo").isEmpty()) c.numberNo = r.num("numberNo", c.numberNo);
            if (r.p.containsKey("imgPath")) c.imgPath = r.str("imgPath");
            return null;
        });
        b.list("/user/getAllCar.do", r -> {
            int owner = r.num("otherUserId", 0) > 0 ? r.num("otherUserId", 0) : r.num("userId", 0);
            List<Object> out = new ArrayList<>();
            for (Car c : b.page(r, b.cars, c -> c.time, c -> c.userId == owner)) out.add(view(c));
            return out;
        });
        b.list("/user/getCarLogByCarId.do", r -> {
            Car c = car(b, r);
            int viewer = r.num("userId", 0);
            List<Object> out = new ArrayList<>();
            for (CarLog l : b.page(r, b.carLogs, l -> l.time, l -> l.garageId == c.id))
                out.add(map("logId", l.id, "garageId", l.garageId, "userId", l.userId, "logContentText", l.text,
                        "logContentImgPath", l.imgPath, "createTime", l.time, "praiseNumber", l.praise.size(),
                        "isPraise", l.praise.contains(viewer) ? 1 : 0));
            return out;
        });
        b.on("/user/carLogPraise.do", r -> {
            User u = b.me(r);
            for (CarLog l : b.carLogs)
                if (l.id == r.num("logId", 0)) {
                    l.praise.add(u.id);
                    return map("id", l.id, "logId", l.id);
                }
            throw new ApiError("This log no longer exists");
        });
        b.on("/user/addCarLog.do", r -> {
            User u = b.me(r);
            Car c = car(b, r);
            if (c.userId != u.id) throw new ApiError("You can only add logs to your own car");
            CarLog l = new CarLog();
            l.garageId = c.id;
            l.userId = u.id;
            l.text = r.need("logContentText", "Please enter some text");
            l.imgPath = r.str("logContentImgPath");
            l.time = System.currentTimeMillis();
            l.id = b.next("carLog");
            b.carLogs.add(l);
            return map("id", l.id, "logId", l.id);
        });
    }

    static Model model(Backend b, Backend.Req r) {
        Model m = b.models.get(r.num("brandModelId", 0));
        if (m == null) throw new ApiError("Please choose a car model");
        return m;
    }

    static Car car(Backend b, Backend.Req r) {
        for (Car c : b.cars) if (c.id == r.num("garageId", 0)) return c;
        throw new ApiError("This car no longer exists");
    }

    static Map<String, Object> view(Car c) {
        return map("garageId", c.id, "userId", c.userId, "brandModelId", c.model.id, "brandModelName", c.model.name,
                "brandName", c.model.brand.name, "carAge", c.carAge, "numberNo", c.numberNo, "imgPath", c.imgPath);
    }
}
