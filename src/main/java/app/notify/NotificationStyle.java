/*
 * Extends CompatStyle and uses the kind passed at construction both to apply a style to the
 * builder and to report a class name.
 */
package app.notify;

import android.app.Notification;

import compat.CompatStyle;
import compat.StyleFactory;

import io.flutter.plugin.platform.e_2;

/**
 * Attaches a media style (kind 0) or a decorated custom view style (other kinds)
 * to the notification being built.
 */
public final class NotificationStyle extends CompatStyle {

    @Override
    public void apply(e_2 builder) {
        // Any kind other than 0, negative ones included, gets the decorated custom view style.
        switch (styleKind) {
            case 0: {
                Notification.MediaStyle style = new Notification.MediaStyle();
                ((Notification.Builder) builder.c).setStyle(style);
                return;
            }
            default: {
                Notification.Style style = StyleFactory.createDecoratedCustomViewStyle();
                ((Notification.Builder) builder.c).setStyle(style);
                return;
            }
        }
    }

    @Override
    public String getClassName() {
        // Only kind 1 reports its own class name; every other kind defers to the superclass.
        switch (styleKind) {
            case 1:
                return "androidx.core.app.NotificationCompat$DecoratedCustomViewStyle";
            default:
                return super.getClassName();
        }
    }

    public final int styleKind;

    public NotificationStyle(int styleKind) {
        this.styleKind = styleKind;
    }
}
