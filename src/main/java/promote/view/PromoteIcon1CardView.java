/*
 * Promotion tile that has no content until setXmlLayout inflates a layout into it and finds its
 * card, image and text views. setIv and setTv then fill those views, so both throw a
 * NullPointerException if called first. Setting the image also plays a scale animation on the
 * card.
 */
package promote.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.number.info.mj.ajater.R;

public class PromoteIcon1CardView extends LinearLayout {

    private Context context;
    private CardView cardView;
    private ImageView promoteImage;
    private TextView promoteText;
    private Animation scaleAnimation;

    public PromoteIcon1CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setClickListener(OnClickListener clickListener) {
        setOnClickListener(clickListener);
    }

    public void setIv(Bitmap bitmap) {
        promoteImage.setImageBitmap(bitmap);

        // The animation is loaded on first use, and the same instance is restarted on later calls.
        if (scaleAnimation == null) {
            scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.promote_anim_scale);
		}

        cardView.startAnimation(scaleAnimation);
    }
    
    public void setTv(String text) {
        promoteText.setText(text);
    }

    /*
    type:
    1: View gps
    otherwise: View locator
     */
    public void setXmlLayout(int type) {
        // Type 1 inflates the gps layout; any other value, e.g. 0 or 2, inflates the locator
        // layout. Both layouts must contain the three ids looked up below.
        switch (type) {
            case 1:
                LayoutInflater.from(context).inflate(R.layout.view_promote_icon1_gps, this);
                break;

            default:
                LayoutInflater.from(context).inflate(R.layout.view_promote_icon1_locator, this);
                break;
        }
        cardView = findViewById(R.id.cardViewPromote);
        promoteImage = findViewById(R.id.ivPromote);
        promoteText = findViewById(R.id.tvPromote);
    }
}
