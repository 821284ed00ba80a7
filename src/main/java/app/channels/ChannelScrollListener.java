package app.channels;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Holds back logo loads while the channel list settles after a jump and resumes them once it
 * stops, so rows that only scroll past start no downloads.
 */
public final class ChannelScrollListener extends RecyclerView.OnScrollListener {
    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        RequestManager requests = Glide.with(recyclerView);
        // Dragging changes nothing.
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            requests.pauseRequests();
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            requests.resumeRequests();
        }
    }
}
