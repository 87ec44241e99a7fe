package b.a.a.a.a;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the notification builder kit the app calls under scrambled names: it builds the
 * notification from the chained values and posts it through Android's NotificationManager.
 */
public class c_2 {
    private static final String CHANNEL = "reminders";
    private final Context context;

    private c_2(Context context) {
        this.context = context;
    }

    public static c_2 a(Context context) {
        return new c_2(context);
    }

    public Builder a() {
        return new Builder();
    }

    public class Builder {
        private boolean autoCancel;
        private int identifier;
        private String title;
        private String message;
        private int smallIcon;
        private int largeIcon;
        private int color;
        private Class<?> activity;

        public Builder a(boolean autoCancel) { this.autoCancel = autoCancel; return this; }
        public Builder a(int identifier) { this.identifier = identifier; return this; }
        public Builder a(String title) { this.title = title; return this; }
        public Builder b(String message) { this.message = message; return this; }
        public Builder b(int smallIcon) { this.smallIcon = smallIcon; return this; }
        public Builder c(int largeIcon) { this.largeIcon = largeIcon; return this; }
        public Builder d(int color) { this.color = color; return this; }
        public Builder a(Class<?> activity) { this.activity = activity; return this; }

        public Notice a() {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
            Intent intent = new Intent(context, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Notification notification = new Notification.Builder(context, CHANNEL)
                    .setAutoCancel(autoCancel)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(smallIcon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
                    .setColor(color)
                    .setContentIntent(PendingIntent.getActivity(context, identifier, intent, PendingIntent.FLAG_IMMUTABLE))
                    .build();
            return new Notice(manager, identifier, notification);
        }
    }

    public class Notice {
        private final NotificationManager manager;
        private final int identifier;
        private final Notification notification;

        Notice(NotificationManager manager, int identifier, Notification notification) {
            this.manager = manager;
            this.identifier = identifier;
            this.notification = notification;
        }

        public void a() {
            manager.notify(identifier, notification);
        }
    }
}
