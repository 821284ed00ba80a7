package app.channels;

/**
 * What TvBrowseFragment asks of the activity that hosts it. MainTvPlayerActivity implements it;
 * the fragment casts requireActivity() to this type, so any other host fails with
 * ClassCastException.
 */
public interface Host {
    // true opens the selected channel's menu card, false closes it.
    void setMenuVisible(boolean visible);

    // The settings and search buttons of the browse panel.
    void showSafeSettings();

    void showSafeSearch();
}
