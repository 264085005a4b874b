/*
 * Serves as the app-wide application object: on startup it sets up the notification service,
 * JPush, the image loader and the province/city lists read from assets, and it keeps a list of
 * open activities so they can all be finished at once. After login, connectXmpp() signs in to the
 * XMPP server on a worker thread, stores any offline messages through PrivateChatOperate, and then
 * adds a chat listener that stores each live message and posts it on EventBus. Both paths can
 * raise a system notification through sendNotification, which needs objNotificationManager, so
 * onCreate must have run first. A JPush alias that times out is retried through mHandler.
 */
package com.la.garage.base;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.la.garage.R;
import com.la.garage.activity.PrivateChatManagerActivity;
import com.la.garage.database.entity.PrivateChat;
import com.la.garage.database.op.PrivateChatOperate;
import com.la.garage.http.json.AdvertEntity;
import com.la.garage.http.json.ProvinceJson;
import com.la.garage.jpush.ExampleUtil;
import com.la.garage.keeper.Keeper;
import com.la.garage.model.CityModel;
import com.la.garage.model.EventPrivateChatMessageModel;
import com.la.garage.model.ProvinceModel;
import com.la.garage.util.AssetsUtil;
import com.la.garage.util.DateTimeUtil;
import com.la.garage.util.StorageUtil;
import com.la.garage.xmpp.XmppTool;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;

public class BaseApplication extends Application {

    /**
     * Assigned by the constructor, so once Android builds the application object, getInstance()
     * returns that object.
     */
    private static BaseApplication instance;
    private Context mContext;
    private NotificationManager objNotificationManager;
    public  AssetsUtil assetsUtil=new AssetsUtil();
    public ArrayList<ProvinceModel> listAllProvince = new ArrayList<ProvinceModel>();
    public ArrayList<CityModel> listAllCity = new ArrayList<CityModel>();
    public ArrayList<AdvertEntity> listAdvert = new ArrayList<>();
    public String privateChatUserId = "";
    /**
     * Filled by addActivity/removeActivity and walked by exit(), which calls finish() on every
     * non-null entry in the order they were added.
     */
    private List<Activity> mList = new LinkedList<Activity>();
    public static synchronized BaseApplication getInstance() {
        if (null == instance) {
            instance = new BaseApplication();
        }
        return instance;
    }

    public BaseApplication() {
        instance = this;
    }

    public void addActivity(Activity activity) {
        mList.add(activity);
    }

    public void removeActivity(Activity activity) {
        mList.remove(activity);
    }

    public void exit() {
        try {
            for (Activity activity : mList) {
                if (activity != null)
                    activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 内存低的时候，执行此处代码
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化ApplicationContext
        mContext = this;
        // Must be set before any notify or cancel call; cancelAllNotification,
        // cancelNotificationById and sendNotification all use it without a null check.
        objNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        initImageLoader(this);
        // Runs on the main thread during startup, so the asset is read and parsed before the first
        // activity is created.
        initProvinceCity();
    }

    public void setJpushAlias(String alias){
        JPushInterface.setAlias(getApplicationContext(),alias,mAliasCallback);
    }
    public void cancelAllNotification() {
        objNotificationManager.cancelAll();
    }

    public void cancelNotificationById(int notifyId) {
        objNotificationManager.cancel(notifyId);
    }


    /**
     * Reads the bundled JSON asset and parses it with Gson into a ProvinceJson, then replaces both
     * lists: clear() before addAll() means that calling it again refreshes the lists instead of
     * appending duplicates.
     */
    public void initProvinceCity() {
        Gson gson = new Gson();
        String path = "util/address.txt";
        String json = AssetsUtil.readFromAssets(this, path);
        ProvinceJson provinceJson = gson.fromJson(json, ProvinceJson.class);
        listAllProvince.clear();
        listAllProvince.addAll(provinceJson.getProvince());
        listAllCity.clear();
        listAllCity.addAll(provinceJson.getCity());
    }

    // 磁盘缓存不限大小
    public void initImageLoader(Context context) {
        // The isInited() check makes a second call a no-op, because the ImageLoader singleton
        // takes its configuration only once.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .memoryCacheExtraOptions(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels)
                    .threadPoolSize(3) //线程池内加载的数量
                    .threadPriority(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .discCacheFileNameGenerator(new Md5FileNameGenerator())  //将保存的时候的URI名称用MD5 加密
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .writeDebugLogs() // Remove for release app
                    .discCache(new UnlimitedDiscCache(StorageUtil.getProjectCacheDirPath(this)))//自定义缓存路径
                    .build();
            //全局初始化此配置
            ImageLoader.getInstance().init(config);
        }
    }


    /**
     * Set only by connectXmpp() on its worker thread. It is the logged-in connection whose chat
     * manager carries the chat listener.
     */
    private XMPPConnection connect;
    public  XmppTool xmppTool;


    /**
     * Handles the result of setJpushAlias. Success and other codes are only logged; on the code
     * that the log text calls a timeout, the alias is sent again after a delay, but only while
     * ExampleUtil reports a network connection.
     */
    private final  TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success--alias=" + alias;
                    Log.d("lzf", logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i("lzf", logs);
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        // Queues a what=0 message carrying the alias, delayed 1000 * 60 = 60000
                        // ms. mHandler then calls setJpushAlias again, so repeated timeouts keep
                        // retrying once a minute.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(0,alias), 1000 * 60);
                    } else {
                        Log.d("lzf", "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.d("lzf", logs);
            }
        }

    };

    /**
     * Message 0 carries the alias string in obj and re-runs setJpushAlias. All other message codes
     * are ignored.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0 :
                    String alias = (String) msg.obj;
                    setJpushAlias(alias);
                    break;
                default:
                        break;
            }
        }

    };




 /**
  * Does the network work on a new thread, in a fixed order: get the connection, log in with the
  * stored user id, fetch offline messages, then add the live chat listener. Adding the listener
  * last means the offline backlog is stored before live messages begin to arrive.
  */
 public void connectXmpp() {
  new Thread() {
   @Override
   public void run() {
    try {
     // Once xmppTool is set, later calls do nothing. Only the catch block below resets it, so
     // after a failure the next call tries again from the start.
     if (xmppTool==null){
      xmppTool = new XmppTool();
      connect = xmppTool.getConnection();
      String login = Keeper.getUserId(BaseApplication.this);
      String loginPwd = "nortavik" + login;
      connect.login(login, loginPwd);
      //获取到离线消息
      getOfflineMessageCount(connect);
      ChatManager cm = connect.getChatManager();

      cmChatListener = new  CmChatListener();

      cm.addChatListener(cmChatListener);



     }
    } catch (Exception e) {
     e.printStackTrace();
     // Connect or login failed: drop the tool, so the next connectXmpp() connects and logs in again.
     if (xmppTool != null) xmppTool.closeConnection();
     xmppTool = null;
    }
   }
  }.start();
 }

 /**
  * Fetches offline messages, stores every message that has a body as a PrivateChat, and raises one
  * notification plus one unread event for the whole batch. An XMPPException from any step is
  * caught and logged, which also skips deleteMessages().
  */
 public void getOfflineMessageCount(XMPPConnection connect) {
  OfflineMessageManager offlineManager = new OfflineMessageManager(connect);
  try {
   // count first, then presence, then fetch: the server hands out offline messages only in this order
   int offlineCount = offlineManager.getMessageCount();
   Presence presence = new Presence(Presence.Type.available);
   connect.sendPacket(presence);
   Iterator<org.jivesoftware.smack.packet.Message> it = offlineManager
     .getMessages();

   // Sends one notification that carries the count, not one per message; for example, 3 waiting
   // messages give a single notification whose text is formatted with 3.
   if (offlineCount > 0) {
    sendOfflineMessageNotification(mContext,offlineCount);
    EventPrivateChatMessageModel privateChatMessageModel = new EventPrivateChatMessageModel();
    privateChatMessageModel.setHasRead(false);
    EventBus.getDefault().post(privateChatMessageModel);
   }

   while (it.hasNext()) {
    org.jivesoftware.smack.packet.Message message = it.next();
    if (message.getBody() != null){
     OfflineMessageInfo o = (OfflineMessageInfo) message
       .getExtension("http://jabber.org/protocol/offline");
     // The send time comes from the node of the offline extension. If DateTimeUtil cannot parse
     // it, the current time is used instead, so every stored row gets a date.
     Date date  = DateTimeUtil.convertDateByStr(o.getNode());
     if (date == null) {
      date = new Date();
     }

     // Sender and receiver ids are the part of each address before the first '@'; for example,
     // "42@host/res" becomes "42". The call fails if an address has no '@'.
     PrivateChat pc = new PrivateChat(null,message.getFrom().substring(0,message.getFrom().indexOf("@")),message.getTo().substring(0,message.getTo().indexOf("@")),message.getBody(),date,0);
     PrivateChatOperate.addOrReplacePrivateChat(mContext,pc);

    Log.d("lzf",
            "收到离线消息, Received from 【" + message.getFrom()
              + "】 message: " + message.getBody());
   }

  }
   // Runs only after the loop has stored everything, so the server drops the messages once they
   // are kept locally and does not deliver them again at the next login.
   offlineManager.deleteMessages();
   
  } catch (XMPPException e) {
   e.printStackTrace();
  }
 }

    /**
     * Both the notification id and the title come from the same string resource id, so a new chat
     * notification replaces the previous one instead of stacking up.
     */
    private void sendOnlineMessageNotification() {
        Intent resultIntent = new Intent(Intent.ACTION_MAIN);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resultIntent.setClass(mContext, PrivateChatManagerActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent, 0);
        String title = getString(R.string.str_private_chat_message_title);
        String content = getString(R.string.str_private_chat_message_content);
        int notifyId = R.string.str_private_chat_message_title;
        sendNotification(title, content, resultPendingIntent, notifyId);
    }

 private void sendOfflineMessageNotification(Context mContext, int offlineCount) {
  Intent resultIntent = new Intent(Intent.ACTION_MAIN);
  resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  resultIntent.setClass(mContext, PrivateChatManagerActivity.class);
  PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent, 0);
  String title = getString(R.string.str_offline_message_title);
  String content = String.format(getString(R.string.str_offline_message_content), offlineCount);
  // Uses a different resource id from the live-chat notification, so an offline-message
  // notification and a chat notification can be shown at the same time.
  int notifyId = R.string.str_offline_message_title;
  sendNotification(title, content, resultPendingIntent, notifyId);
 }

 /**
  * Builds the notification with default sound and vibration and posts it under notifyId. Posting
  * again with the same id updates the notification already shown.
  */
 private void sendNotification(String title, String content, PendingIntent pendingIntent, int notifyId) {
  Notification notification = new NotificationCompat.Builder(mContext)
          .setLargeIcon(null)
          .setSmallIcon(R.drawable.icon_logo)
          .setContentTitle(title)
          .setContentText(content)
          .setContentIntent(pendingIntent)
          .setDefaults(
                  Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
          .build();

  objNotificationManager.notify(notifyId, notification);
 }




 private CmChatListener cmChatListener;
 /**
  * Attaches a message listener to every chat the manager creates, whether this side or the other
  * side started it.
  */
 public class CmChatListener implements ChatManagerListener{

  @Override
  public void chatCreated(Chat chat, boolean createdLocally) {
   chat.addMessageListener(new MessageListener() {
    @Override
    public void processMessage(org.jivesoftware.smack.Chat chat,
                               org.jivesoftware.smack.packet.Message message) {

      // Messages with a null or empty body are ignored, so neither storage nor events happen for
      // them.
      if(message.getBody()!=null&&message.getBody().length()>0){
          PrivateChat pc = new PrivateChat(null,message.getFrom().substring(0,message.getFrom().indexOf("@")),message.getTo().substring(0,message.getTo().indexOf("@")),message.getBody(),new Date(),0);
              PrivateChatOperate.addOrReplacePrivateChat(mContext,pc);
          // Posting the stored PrivateChat itself lets open chat screens that subscribe to this
          // type show the message right away.
          EventBus.getDefault().post(pc);


          // privateChatUserId holds the user whose chat is considered open. A message from that
          // user gets no notification or unread event; a message from anyone else gets both.
          if (!pc.getFromUserId().equals(privateChatUserId)) {
              sendOnlineMessageNotification();
              EventPrivateChatMessageModel privateChatMessageModel = new EventPrivateChatMessageModel();
              privateChatMessageModel.setHasRead(false);
              privateChatMessageModel.setPrivateChatUserId(pc.getFromUserId());
              EventBus.getDefault().post(privateChatMessageModel);
          }
      }

    }

   });

  }

 }


}
