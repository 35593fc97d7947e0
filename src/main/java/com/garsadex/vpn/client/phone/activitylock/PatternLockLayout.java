/*
 * Builds in code a full-screen pattern lock screen that either verifies a drawn pattern or records
 * a new one, depending on the mode passed to the constructor. The constructor stacks the views top
 * to bottom: a title bar with a reset button in record mode only, a fixed top gap, a keyhole image
 * in verify mode only, a tips row with a hidden progress spinner, and a panel holding the pattern
 * grid plus, in verify mode, a more-operations button. Drawing events go to one of two listener
 * objects chosen by mode. These listeners read and write this class's package-private fields (tips
 * text, grid, step, saved pattern) and report results through the submit callback. Callers set the
 * callbacks and can later call showTips, showLoggingOut, clearPattern or setLockInputEnabled to
 * react to those results.
 */
package com.garsadex.vpn.client.phone.activitylock;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.utils.BitmapCache;
import com.garsadex.vpn.client.service.utils.CommonUtils;

import java.io.InputStream;

public class PatternLockLayout extends LinearLayout
{
    /* 验证已有图案 */
    private static final int AUTH_MODE = 0;
    /* 录制新图案 */
    private static final int RECORD_MODE = 1;
    
    /**
     * Prompt line whose text and colour are rewritten directly by the listener classes and by
     * DrawNextHandler.
     */
    TextView tipsText = null;
    private ProgressBar progressBar = null;
    LockPatternView patternView = null;
    /**
     * Created only in record mode; stays null in verify mode.
     */
    Button resetButton = null;

    /**
     * Both callbacks may stay null, and each place that calls them checks for null first.
     */
    SubmitListener submitListener = null;
    MoreOperateListener moreOperateListener = null;

    /**
     * String form of the first drawing in record mode, kept to compare against the confirmation
     * drawing; it is set before step becomes 1.
     */
    String savedPattern = null;

    Resources resources= null;

    /**
     * Record-mode step: 0 while taking the first drawing, 1 while taking the confirmation;
     * DrawNextHandler sets it to 1 and ResetClickListener sets it back to 0.
     */
    int step = 0;
    /**
     * Compared with AUTH_MODE and RECORD_MODE to decide which views get built and which drawing
     * listener is used.
     */
    private final int mode;

    /*
     * @param operateMode 启动模式
     * @param hasOldPattern 是否提示验证旧图案
     * @param hideMoreOperate 是否隐藏更多操作按钮
     */
    public PatternLockLayout(Context context, int operateMode, boolean hasOldPattern, boolean hideMoreOperate)
    {
        super(context);

        this.resources = context.getResources();
        this.mode = operateMode;
        // Both listener fields are already non-null here, because field initializers run right
        // after super() and before this body; any mode other than AUTH_MODE picks the recording
        // listener.
        if (mode == AUTH_MODE)
        {
            patternListener = submitPatternListener;
        }
        else
            patternListener = recordPatternListener;

        // 布局
        this.setOrientation(VERTICAL);
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        // The background image is read from the assets folder through loadBitmap's shared cache.
        this.setBackgroundDrawable(new BitmapDrawable(resources, loadBitmap(context, "pattern_lock_bg_phone.png")));

        //锁屏顶部的标题,在record模式下显示
        if(mode == RECORD_MODE)
        {
            LinearLayout title = new LinearLayout(context);
            addView(title);
            title.setBackgroundResource(R.color.pattern_lock_titlebar);
            title.setOrientation(HORIZONTAL);
            title.setGravity(Gravity.CENTER_VERTICAL);

            int actionBarHeight;
            TypedValue tv = new TypedValue();
            // Matches the title bar height to the theme's action bar size; if the theme does not
            // define that attribute, the bar wraps its content instead.
            if(context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
            }
            else
            {
                actionBarHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight));

            //init title text,for record mode
            {
                TextView textView = (TextView)LayoutInflater.from(context).inflate(R.layout.pattern_lock_textview, this,false);
                title.addView(textView);
                textView.setLayoutParams(new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setTextColor(Color.WHITE);
                textView.setText(R.string.pattern_lock_record_title);
            }

            //占位
            {
                // A zero-width spacer with weight 1 takes all the spare width, which pushes the
                // reset button to the right end of the title bar.
                View v = new View(context);
                title.addView(v);
                v.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
                v.setVisibility(View.INVISIBLE);
            }
            resetButton = (Button)LayoutInflater.from(context).inflate(R.layout.pattern_lock_button, title,false);
            title.addView(resetButton);
            resetButton.setLayoutParams(new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT));
            // Order matters here: ColorStateList uses the first state set that matches, and the
            // empty set matches every state, so it has to come last or the pressed colour would
            // never apply.
            int[][] state = new int[][]{
                    View.PRESSED_ENABLED_STATE_SET,
                    View.EMPTY_STATE_SET
            };
            int[] colors = new int[]{
                    resources.getColor(R.color.pattern_lock_text_pressed),
                    resources.getColor(R.color.pattern_lock_text_normal)
            };
            ColorStateList textcolor = new ColorStateList(state, colors);
            resetButton.setTextColor(textcolor);
            resetButton.setBackgroundColor(0);//透明背景
            // Stays hidden until a confirmation drawing fails to match the first one.
            resetButton.setVisibility(View.INVISIBLE);
            resetButton.setOnClickListener(resetClickListener);
            resetButton.setText(R.string.pattern_lock_record_action_reset);
        }

        //顶部空余
        {
            View v  = new View(context);
            addView(v);
            // Fixed-height invisible gap; INVISIBLE keeps its space, whereas GONE would not.
            int height = resources.getDimensionPixelOffset(R.dimen.pattern_lock_keyhole_top);
            v.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, height));
            v.setVisibility(View.INVISIBLE);
        }

        if (mode == AUTH_MODE)
        {
            // keyhole锁图标
            BitmapDrawable keyholeImg = new BitmapDrawable(resources, loadBitmap(context, "pattern_lock_keyhole.png"));
            View keyholeView = new View(context);
            addView(keyholeView);
            int w = resources.getDimensionPixelSize(R.dimen.pattern_lock_keyhole_size);
            int h = resources.getDimensionPixelSize(R.dimen.pattern_lock_keyhole_size);
            keyholeView.setLayoutParams(new LinearLayout.LayoutParams(w, h));
            keyholeView.setBackgroundDrawable(keyholeImg);
        }
        //tips
        {
           LinearLayout ll = new LinearLayout(context);
            // Height 0 with weight 1 means the tips row and the pattern panel (weight 7) split the
            // height left after the fixed-height views; for example, 800 px left over gives 100 px
            // to the tips and 700 px to the panel.
            ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
            ll.setGravity(Gravity.CENTER);
            ll.setOrientation(LinearLayout.HORIZONTAL);

            tipsText = new TextView(context);
            ll.addView(tipsText);
            tipsText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tipsText.setGravity(Gravity.CENTER);
            tipsText.setTextColor(Color.WHITE);
            // The dimension is already in pixels, so it is applied as COMPLEX_UNIT_PX to avoid
            // scaling it a second time.
            tipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.pattern_lock_tips_text_size));
            if (mode == AUTH_MODE)
            {
                // hasOldPattern only changes the wording of the verify prompt.
                if (hasOldPattern)
                    tipsText.setText(R.string.pattern_lock_verify_old_pattern);
                else
                    tipsText.setText(R.string.pattern_lock_verify_pattern);
            }
            else
                tipsText.setText(R.string.pattern_lock_record_draw);

            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            progressBar.setLayoutParams(new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT));
            ll.addView(progressBar);
            // GONE so it takes no room in the row until showLoggingOut makes it visible.
            progressBar.setVisibility(View.GONE);

            addView(ll);
        }


        LinearLayout patternPanel = new LinearLayout(context);
        addView(patternPanel);
        patternPanel.setOrientation(LinearLayout.VERTICAL);
        patternPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 7.0f));
        patternPanel.setGravity(Gravity.CENTER_HORIZONTAL);

        // 密码图案模型
        patternView = new LockPatternView(context);
        patternPanel.addView(patternView);
        // Weight 6 against the button container's weight 1 gives the grid most of the panel's
        // height.
        patternView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 6.0f));
        // Every drawing event from the grid goes to the listener that the constructor picked by
        // mode.
        patternView.setOnPatternListener(patternListener);

        if (mode == AUTH_MODE)
        {
            //更多操作按钮
            LinearLayout llParent = new LinearLayout(context);
            patternPanel.addView(llParent);
            llParent.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams llParams = new LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,1.0f);
            llParams.gravity = Gravity.CENTER;
            llParent.setGravity(Gravity.CENTER);
            llParent.setLayoutParams(llParams);

            int minHeight = resources.getDimensionPixelOffset(R.dimen.lock_operate_text_mini_height);
            int minWidth = resources.getDimensionPixelOffset(R.dimen.lock_operate_text_mini_width);
            int padding = resources.getDimensionPixelOffset(R.dimen.lock_operate_text_padding);
            Button moreOp = new Button(context);
            moreOp.setBackground(ContextCompat.getDrawable(context,R.drawable.selector_transparent_button));
            LayoutParams btnLps = new LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
            // The top margin reuses the minimum-height value to separate the button from the grid.
            btnLps.setMargins(0,minHeight,0,0);
            moreOp.setLayoutParams(btnLps);

            moreOp.setMinHeight(minHeight);
            moreOp.setMinWidth(minWidth);
            moreOp.setMinimumHeight(minHeight);
            moreOp.setMinimumWidth(minWidth);
            moreOp.setPadding( padding, padding, padding, padding );
            // Applied after setPadding, these 20 px values replace the dimension-based padding on
            // every side.
            moreOp.setPaddingRelative( 20, 20, 20, 20 );
            // INVISIBLE rather than GONE keeps the button's space, so the grid stays in the same
            // place whether or not the button is shown.
            moreOp.setVisibility( hideMoreOperate ? INVISIBLE : VISIBLE );
            moreOp.setOnClickListener(moreOperateClickListener);
            moreOp.setText( R.string.more_operate );

            llParent.addView(moreOp);
        }
    }

    /**
     * Receives the drawn pattern in verify mode, or the confirmed pattern in record mode.
     */
    public void setOnSubmitListener(SubmitListener listener)
    {
        this.submitListener = listener;
    }

    public void setOnMoreOperateListener(MoreOperateListener listener){
        this.moreOperateListener = listener;
    }

    public void clearPattern(){
        this.patternView.clearPattern();
    }

    /**
     * Delegates to the grid's own input switches.
     */
    public void setLockInputEnabled( boolean enabled ){
        if( enabled ){
            this.patternView.enableInput();
        }else{
            this.patternView.disableInput();
        }
    }

    /**
     * Replaces the prompt with the logging-out text and shows the spinner; nothing in this class
     * hides the spinner again.
     */
    public void showLoggingOut()
    {
        if(tipsText != null)
            tipsText.setText(R.string.logouting);
        if(progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }


    /*
     * @state 0 显示错误
     * @state 其他 显示正常
     * @param state
     * @param text
     */
    public void showTips( int state, String text )
    {
        tipsText.setText(text);
        // Any state other than 0 counts as success; for example, 1 and -1 both show the grid as
        // correct with the prompt in the normal colour.
        if( state == 0 ){
            patternView.setDisplayMode( DisplayMode.Wrong );
            tipsText.setTextColor( resources.getColor( R.color.pattern_lock_tips_error) );
        }else{
            patternView.setDisplayMode( DisplayMode.Correct );
            tipsText.setTextColor( resources.getColor( R.color.pattern_lock_tips_normal) );
        }
    }

    private final View.OnClickListener moreOperateClickListener = new OperateClickListener(this);

    private final View.OnClickListener resetClickListener = new ResetClickListener(this);

    private final LockRecordListener submitPatternListener = new SubmitPatternListener(this);

    /**
     * Set once in the constructor to either submitPatternListener or recordPatternListener.
     */
    private final LockRecordListener patternListener;

    private final LockRecordListener recordPatternListener = new RecordPatternListener(this);

    /**
     * Sends message 291 to a new DrawNextHandler half a second later, so the first drawing stays
     * on screen before the grid is cleared for confirmation; the handler runs on the calling
     * thread's looper.
     */
    final void postNextStep()
    {
        Handler handler = new DrawNextHandler(this);
        handler.sendEmptyMessageDelayed(291, 500);
    }

    /**
     * Looks up the asset name in the app-wide bitmap cache first, and on a miss reads the asset,
     * decodes it and stores it under the same name. If opening the asset throws, the stack trace
     * is printed and null is returned. The stream is closed in the finally block either way.
     */
    private static Bitmap loadBitmap(Context context, String url)
    {
        final BitmapCache cache = AWorkAppState.getInstance().getThrottleHelper();
        Bitmap bitmap = cache.get(url);
        if(bitmap == null)
        {
            InputStream iStream = null;
            try {
                //从assets读取图片并缓存
                iStream = context.getAssets().open(url);

                bitmap = BitmapFactory.decodeStream(iStream);
                cache.put(url,bitmap);
            }catch(final Exception e){
                e.printStackTrace();
            } finally {
                CommonUtils.closeQuietly(iStream);
            }
        }
        return bitmap;
    }


}
