/*
 * Keeps one Smack chat connection per instance, opening it on demand in getConnection and dropping
 * it in closeConnection. A static block registers the offline-message, disco-info and data-form
 * providers that were not already registered. Each new connection gets an interceptor for
 * offline-message requests and a service discovery manager. Logging in is left to the caller.
 */
package com.la.garage.xmpp;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketInterceptor;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;
import org.jivesoftware.smackx.packet.OfflineMessageRequest;
import org.jivesoftware.smackx.provider.DataFormProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;

/**
 * Chat connection (Smack). Connects once and keeps the connection; the caller logs in.
 */
public class XmppTool {

	/**
	 * The host can be chosen with a JVM system property; otherwise the local machine is used.
	 */
	private static final String HOST = System.getProperty("garage.xmpp.host", "127.0.0.1");
	private static final int PORT = 5222;
	private static final String SERVICE_NAME = "im.example";
	private static final String OFFLINE = "http://jabber.org/protocol/offline";

	private XMPPConnection connection;

	static {
		// Providers the offline-message code needs, when META-INF/smack.providers was not loaded
		ProviderManager pm = ProviderManager.getInstance();
		// Each provider is added only when none is registered for that element and namespace, so
		// providers loaded earlier are kept.
		if (pm.getExtensionProvider("offline", OFFLINE) == null) {
			pm.addExtensionProvider("offline", OFFLINE, new OfflineMessageInfo.Provider());
		}
		if (pm.getIQProvider("offline", OFFLINE) == null) {
			pm.addIQProvider("offline", OFFLINE, new OfflineMessageRequest.Provider());
		}
		if (pm.getIQProvider("query", "http://jabber.org/protocol/disco#info") == null) {
			pm.addIQProvider("query", "http://jabber.org/protocol/disco#info", new DiscoverInfoProvider());
		}
		if (pm.getExtensionProvider("x", "jabber:x:data") == null) {
			pm.addExtensionProvider("x", "jabber:x:data", new DataFormProvider());
		}
	}

	/**
	 * Connects the first time and after the connection was closed; null when connecting failed.
	 */
	public synchronized XMPPConnection getConnection() {
		// A dropped connection is replaced by a new one; both methods are synchronized, so
		// concurrent callers never connect twice at once.
		if (connection == null || !connection.isConnected()) {
			ConnectionConfiguration config = new ConnectionConfiguration(HOST, PORT, SERVICE_NAME);
			// The connection is made without TLS.
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			// presence is sent after the offline messages were read
			config.setSendPresence(false);
			XMPPConnection conn = new XMPPConnection(config);
			// Smack sends the offline-message purge as a get; the server answers that with bad-request
			conn.addPacketInterceptor(new PacketInterceptor() {
				@Override
				public void interceptPacket(Packet packet) {
					// The PacketTypeFilter passes only OfflineMessageRequest packets, so this cast
					// always holds.
					OfflineMessageRequest request = (OfflineMessageRequest) packet;
					if (request.isPurge()) {
						request.setType(IQ.Type.SET);
					}
				}
			}, new PacketTypeFilter(OfflineMessageRequest.class));
			try {
				conn.connect();
			} catch (Exception e) {
				e.printStackTrace();
				// The field is set only after a successful connect, so a failure leaves the old
				// value and the next call tries again.
				return null;
			}
			// Adds the discovery manager only if Smack has not already created one for this
			// connection.
			if (ServiceDiscoveryManager.getInstanceFor(conn) == null) {
				new ServiceDiscoveryManager(conn);
			}
			connection = conn;
		}
		return connection;
	}

	public synchronized void closeConnection() {
		if (connection != null) {
			connection.disconnect();
			// Clearing the field makes the next getConnection build a new connection.
			connection = null;
		}
	}
}
