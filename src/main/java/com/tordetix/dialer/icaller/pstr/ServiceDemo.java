package com.tordetix.dialer.icaller.pstr;

import android.service.notification.NotificationListenerService;

// Enabled as a notification listener, it lets IncomingCallActivity reach the telecom media
// session that answers the call (MediaSessionManager.getActiveSessions).
public class ServiceDemo extends NotificationListenerService {
}
