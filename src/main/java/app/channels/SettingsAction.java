package app.channels;

/**
 * Value type that compares id, title and subtitle. Both strings must be non-null because equals
 * and hashCode dereference them.
 */
public final class SettingsAction {
    public final int id;
    public final String subtitle;
    public final String title;

    public SettingsAction(int i2, String title, String str) {
        this.id = i2;
        this.title = title;
        this.subtitle = str;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof SettingsAction) {
                SettingsAction settingsAction = (SettingsAction) obj;
                if (this.id == settingsAction.id && this.title.equals(settingsAction.title) && this.subtitle.equals(settingsAction.subtitle)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Uses the same three fields that equals compares, so equal actions hash alike.
        return this.subtitle.hashCode() + (this.id * 31 + this.title.hashCode()) * 31;
    }

    public final String toString() {
        StringBuilder append = new StringBuilder("SettingsAction(id=").append(this.id).append(", title=").append(this.title).append(", subtitle=");
        return append.append(this.subtitle).append(")").toString();
    }
}
