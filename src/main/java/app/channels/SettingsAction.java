/*
 * Value holder for a settings entry: an id with title and subtitle text, compared field by field.
 */
package app.channels;

public final class SettingsAction {
    public final int id;
    public final String subtitle;
    public final String title;

    public SettingsAction(int id, String title, String subtitle) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof SettingsAction) {
                SettingsAction settingsAction = (SettingsAction) obj;
                // Equal only when id, title and subtitle all match. Title and subtitle are
                // compared with equals, not by reference.
                if (this.id == settingsAction.id && this.title.equals(settingsAction.title) && this.subtitle.equals(settingsAction.subtitle)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // This equals (id * 31 + title hash) * 31 + subtitle hash, so equal actions hash alike.
        // For example, id 1 with title hash 0 and subtitle hash 0 gives 961.
        return this.subtitle.hashCode() + (this.id * 31 + this.title.hashCode()) * 31;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("SettingsAction(id=").append(this.id).append(", title=").append(this.title).append(", subtitle=");
        return sb.append(this.subtitle).append(")").toString();
    }
}
