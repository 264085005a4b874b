package com.la.garage.database.dao;

import android.database.sqlite.SQLiteDatabase;

import com.la.garage.database.entity.MessageModel;
import com.la.garage.database.entity.PrivateChat;
import com.la.garage.database.entity.UserInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * One session per DaoMaster.newSession(): the DAOs of all entities.
 */
public class DaoSession extends AbstractDaoSession {

    private final PrivateChatDao privateChatDao;
    private final MessageModelDao messageModelDao;
    private final UserInfoDao userInfoDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        DaoConfig privateChatDaoConfig = daoConfigMap.get(PrivateChatDao.class).clone();
        privateChatDaoConfig.initIdentityScope(type);
        privateChatDao = new PrivateChatDao(privateChatDaoConfig, this);
        registerDao(PrivateChat.class, privateChatDao);

        DaoConfig messageModelDaoConfig = daoConfigMap.get(MessageModelDao.class).clone();
        messageModelDaoConfig.initIdentityScope(type);
        messageModelDao = new MessageModelDao(messageModelDaoConfig, this);
        registerDao(MessageModel.class, messageModelDao);

        DaoConfig userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);
        registerDao(UserInfo.class, userInfoDao);
    }

    public PrivateChatDao getPrivateChatDao() {
        return privateChatDao;
    }

    public MessageModelDao getMessageModelDao() {
        return messageModelDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

}
