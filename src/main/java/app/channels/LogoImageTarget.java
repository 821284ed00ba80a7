package app.channels;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.torrevel.player.ListItemMainBinding;

public final class LogoImageTarget extends DrawableImageViewTarget {
    public final ListItemMainBinding binding;

    public LogoImageTarget(ListItemMainBinding binding, ImageView view) {
        super(view);
        this.binding = binding;
    }

    @Override
    public final void setResource(Drawable drawable) {
        // Glide target that also toggles the text placeholder beside the logo. INVISIBLE keeps the
        // placeholder's space.
        super.setResource(drawable);
        // show the text placeholder only while no logo is loaded
        binding.logoFallback.setVisibility(drawable == null ? View.VISIBLE : View.INVISIBLE);
    }
}
