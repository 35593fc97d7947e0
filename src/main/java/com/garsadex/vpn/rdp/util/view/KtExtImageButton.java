/*
 * An ImageButton that keeps its own public selected flag, separate from the View selected state,
 * and changes its image only when that flag flips.
 */
package com.garsadex.vpn.rdp.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class KtExtImageButton extends ImageButton {

    public boolean selected = false;
    
    public KtExtImageButton(Context context) {
        super(context);
    }
    
    public KtExtImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public KtExtImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * 设置状态，若和当前状态不一样，则设置image
     * @param isSelected
     * @param imageresId
     */
    public void setSelectedImage(boolean isSelected, int imageresId) {
        // When the state is unchanged, the call does nothing, even if a different resource id is
        // passed.
        if (isSelected != selected) {
            selected = isSelected;
            setImageResource(imageresId);
        }
    }

}
