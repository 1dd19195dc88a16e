/*
 * Builds an offer card as a view tree in code. The card has an image on top, a bold title, and a
 * row of two equal halves: one holds a currency icon with credit text, the other a price-term icon
 * with price text. A one-line description sits at the bottom, and thin grey separators divide the
 * parts. Both constructors call layoutOffer, which creates every child, stores the ones callers
 * need in protected fields and adds a single vertical content layout to this view. The view sets
 * no images or text itself; callers fetch the children through the getters and fill them in. Every
 * size is a dp value multiplied by WeltarenUtils.DP_MULTIPLIER and cast to int.
 */
package com.weltaren.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaren.WeltarenAssets;
import com.weltaren.WeltarenUtils;

public class OfferItemView extends LinearLayout 
{
    private static final String TAG = "OfferItemView";
    public static final int X_COORD_INDEX = 0;
    public static final int Y_COORD_INDEX = 1; 
    /**
     * This is stored as a float, but every use casts it to int, which truncates. It is at least 1,
     * so with a multiplier of 0.75 the separators keep a thickness of 1 px, as do the card edges.
     */
    private static final float SEPARATOR_SIZE = Math.max(1, 1 * WeltarenUtils.DP_MULTIPLIER);

    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected ScaleImageView offerImageView; 
    protected TextView offerTitleTextView;
    protected ImageView offerCurrencyImageView;
    protected TextView offerCreditTextView;
    protected ImageView offerPriceTermImageView;
    protected TextView offerPriceTextView;
    protected View offerBottomHorizontalSeparatorView;
    protected TextView offerDescriptionTextView;

    public OfferItemView(Context context) {
        this(context, null);
    }

    /**
     * Building the tree here means every getter returns a non-null view once construction ends.
     * Because layoutOffer is protected and runs inside the constructor, a subclass override runs
     * before that subclass's own field initializers, so it must not rely on them.
     */
    public OfferItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutOffer(context);
    }
    
    /**
     * Lays out the offer item
     * @param context the context used to create the child views
     */
    protected void layoutOffer(Context context)
    {        
        //The content vertical linear layout view that will encapsulate the offer
        final LinearLayout contentView = new LinearLayout(context);
        // The content layout stacks its children in the order of the contentView.addView calls
        // below: image, title, separator, credits row, bottom separator, description.
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        
        final RectShape rectShape = new RectShape();
        final ShapeDrawable shapeDrawable = new ShapeDrawable(rectShape);
        
        // ShapeDrawable calls resize with its current size whenever its bounds change, so the
        // gradient always runs from the card's top edge to its bottom edge, whatever height the
        // card ends up with.
        ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory(){
            @Override
            public Shader resize(int width, int height) {
                Shader shader = new LinearGradient(0, 0, 0, height,new int[] {Color.parseColor("#ff333333"), Color.parseColor("#ff666666"), Color.parseColor("#ff999999"), Color.parseColor("#ffcccccc")}, new float[] {1,1,1,1}, Shader.TileMode.REPEAT);
                return shader;
            }
        };
        shapeDrawable.setShaderFactory(shaderFactory);
        
        final ShapeDrawable fill = new ShapeDrawable(rectShape);
        fill.getPaint().setStyle(Paint.Style.FILL);
        fill.getPaint().setColor(Color.WHITE);
        
        // The gradient shape is the lower layer and the white fill the upper, so the fill hides
        // the gradient everywhere except where the fill is inset.
        final LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {shapeDrawable,fill});
        
        // Only the white layer is inset, on its right and bottom, so the gradient shows as a strip
        // along those two edges. The width is the truncated multiplier with a floor of 1 px: a
        // multiplier of 0.75 or 1.5 gives 1 px, while 2.0 gives 2 px.
        layerDrawable.setLayerInset(1, 0, 0, Math.max(1, (int)(1 * WeltarenUtils.DP_MULTIPLIER)), Math.max(1, (int)(1 * WeltarenUtils.DP_MULTIPLIER)));
        
        contentView.setBackgroundDrawable(layerDrawable);

        // Top image view
        offerImageView = new ScaleImageView(context);
        // Weights of 17 on the image, 1 on the title and 17 on the credits row split any spare
        // height of the content layout 17:1:17 among them. The separators and the description have
        // no weight and keep their own height.
        LayoutParams offerImageViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 17f);
        // This right margin equals the inset of the white fill, so the image stops short of the
        // right edge strip instead of covering it.
        offerImageViewLayoutParams.setMargins(
                0,
                0,
                Math.max(1, (int)(1 * WeltarenUtils.DP_MULTIPLIER)),
                0);
        offerImageView.setLayoutParams(offerImageViewLayoutParams);
        contentView.addView(offerImageView);

        // Title text view
        offerTitleTextView = new TextView(context);
        offerTitleTextView.setTextColor(Color.parseColor("#ff5b5b5b"));
        offerTitleTextView.setTypeface(WeltarenAssets.ALEF, Typeface.BOLD);
        LayoutParams offerTitleTextViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f);
        // Margins truncate: at a multiplier of 1.5, 3 dp becomes 4 px (4.5 cut to 4) and 10 dp
        // becomes 15 px.
        offerTitleTextViewLayoutParams.setMargins(
                (int)(3 * WeltarenUtils.DP_MULTIPLIER),
                (int)(10 * WeltarenUtils.DP_MULTIPLIER),
                (int)(3 * WeltarenUtils.DP_MULTIPLIER),
                (int)(10 * WeltarenUtils.DP_MULTIPLIER));
        offerTitleTextView.setLayoutParams(offerTitleTextViewLayoutParams);
        contentView.addView(offerTitleTextView);

        final View separator = new View(context);
        final LayoutParams separatorLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, (int)SEPARATOR_SIZE);
        separator.setLayoutParams(separatorLayoutParams);
        separator.setBackgroundColor(Color.parseColor("#ffcccccc"));
        contentView.addView(separator);
        
        // credits layout        
        final LinearLayout creditsLayout = new LinearLayout(context);        
        LayoutParams creditsLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 17f);    
        creditsLayoutParams.setMargins(
                (int)(3 * WeltarenUtils.DP_MULTIPLIER),
                (int)(10 * WeltarenUtils.DP_MULTIPLIER),
                (int)(3 * WeltarenUtils.DP_MULTIPLIER),
                (int)(10 * WeltarenUtils.DP_MULTIPLIER));
        // Ids 1 to 8 go to the credits row, its halves, its icons, the credit text and the bottom
        // separator, each distinct within one card. Every card reuses the same numbers, so several
        // cards in one parent share them.
        creditsLayout.setId(1);
        
        // left
        final LinearLayout creditsLayoutLeft = new LinearLayout(context);
        // Both halves are 0 wide with weight 1, so they split the row width equally once the
        // vertical separator has taken its SEPARATOR_SIZE width, whatever their content.
        final LayoutParams creditsLayoutLeftLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);        
        creditsLayoutLeft.setGravity(Gravity.CENTER);
        creditsLayoutLeft.setId(2);
        
        offerCurrencyImageView = new ImageView(context);
        // The 25 dp icon and the credit text both carry weight 17, so any spare width in the left
        // half is shared between them equally.
        LayoutParams creditIconLayoutParams = new LayoutParams((int)( 25 * WeltarenUtils.DP_MULTIPLIER), (int)( 25 * WeltarenUtils.DP_MULTIPLIER), 17f);
        offerCurrencyImageView.setId(5);
        offerCurrencyImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        offerCurrencyImageView.setPadding((int)(1 * WeltarenUtils.DP_MULTIPLIER), (int)(1 * WeltarenUtils.DP_MULTIPLIER), (int)(1 * WeltarenUtils.DP_MULTIPLIER), (int)(1 * WeltarenUtils.DP_MULTIPLIER)); // 1dp padding        
                
        offerCreditTextView = new TextView(context);
        offerCreditTextView.setTextColor(Color.parseColor("#ff5b5b5b"));
        offerCreditTextView.setTypeface(WeltarenAssets.ALEF);
        // Single line with an end ellipsis keeps long credit text on one line inside its half, cut
        // off at the end.
        offerCreditTextView.setSingleLine(true);
        offerCreditTextView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams offerCreditTextViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 17f);
        offerCreditTextViewLayoutParams.leftMargin = (int)(1 * WeltarenUtils.DP_MULTIPLIER);
        offerCreditTextViewLayoutParams.topMargin = (int)(3 * WeltarenUtils.DP_MULTIPLIER);
        offerCreditTextView.setId(6);
        
        //separator
        final View v_separator = new View(context);        
        // The vertical separator is SEPARATOR_SIZE wide (truncated, at least 1 px) and FILL_PARENT
        // high, so it spans the row between the two halves.
        final LayoutParams v_separatorLayoutParams = new LayoutParams((int) SEPARATOR_SIZE, LayoutParams.FILL_PARENT);
        v_separator.setBackgroundColor(Color.parseColor("#ffcccccc"));
        v_separator.setId(3);
        
        //right
        final LinearLayout creditsLayoutRight = new LinearLayout(context);
        final LayoutParams creditsLayoutRightLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);        
        creditsLayoutRight.setId(4);
        creditsLayoutRight.setGravity(Gravity.CENTER);

        offerPriceTermImageView = new ImageView(context);
        // The price-term icon is 20 dp square, smaller than the 25 dp currency icon. Like the
        // price text beside it, it carries weight 17, so spare width in the right half is shared
        // equally.
        final LayoutParams offerPriceTermImageViewLayoutParams = new LayoutParams((int)( 20 * WeltarenUtils.DP_MULTIPLIER), (int)( 20 * WeltarenUtils.DP_MULTIPLIER), 17f);
        offerPriceTermImageViewLayoutParams.topMargin = (int)(3 * WeltarenUtils.DP_MULTIPLIER);
        offerPriceTermImageViewLayoutParams.leftMargin = (int)(2 * WeltarenUtils.DP_MULTIPLIER);
        offerPriceTermImageView.setId(7);
        offerPriceTermImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        offerPriceTermImageView.setPadding((int)(1 * WeltarenUtils.DP_MULTIPLIER), (int)(1 * WeltarenUtils.DP_MULTIPLIER), (int)(1 * WeltarenUtils.DP_MULTIPLIER), (int)(1 * WeltarenUtils.DP_MULTIPLIER)); // 1dp padding
        
        LayoutParams offerPriceTextViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 17f);
        offerPriceTextViewLayoutParams.leftMargin = (int)(1 * WeltarenUtils.DP_MULTIPLIER);
        offerPriceTextViewLayoutParams.topMargin = (int)(3 * WeltarenUtils.DP_MULTIPLIER);
        offerPriceTextView = new TextView(context);
        offerPriceTextView.setTextColor(Color.parseColor("#ff5b5b5b"));
        offerPriceTextView.setTypeface(WeltarenAssets.ALEF);
        offerPriceTextView.setSingleLine(true);
        offerPriceTextView.setEllipsize(TextUtils.TruncateAt.END);

        // layout all credits layouts
        creditsLayout.setLayoutParams(creditsLayoutParams);
        contentView.addView(creditsLayout);        
        creditsLayoutLeft.setLayoutParams(creditsLayoutLeftLayoutParams);
        creditsLayout.addView(creditsLayoutLeft);
        v_separator.setLayoutParams(v_separatorLayoutParams);                
        creditsLayout.addView(v_separator);        
        creditsLayoutRight.setLayoutParams(creditsLayoutRightLayoutParams);
        creditsLayout.addView(creditsLayoutRight);    
        offerCurrencyImageView.setLayoutParams(creditIconLayoutParams);
        offerCreditTextView.setLayoutParams(offerCreditTextViewLayoutParams);
        creditsLayoutLeft.addView(offerCurrencyImageView);
        creditsLayoutLeft.addView(offerCreditTextView);        
        offerPriceTermImageView.setLayoutParams(offerPriceTermImageViewLayoutParams); 
        offerPriceTextView.setLayoutParams(offerPriceTextViewLayoutParams);
        creditsLayoutRight.addView(offerPriceTermImageView);
        creditsLayoutRight.addView(offerPriceTextView);        

        //Bottom horizontal separator        
        offerBottomHorizontalSeparatorView = new View(context);
        final LayoutParams bottomSeparatorLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, (int) SEPARATOR_SIZE);
        // The 3 dp side margins make the bottom separator shorter than the full-width separator
        // under the title.
        bottomSeparatorLayoutParams.setMargins((int)(3 * WeltarenUtils.DP_MULTIPLIER),0 , (int)(3 * WeltarenUtils.DP_MULTIPLIER),0 );
        offerBottomHorizontalSeparatorView.setLayoutParams(bottomSeparatorLayoutParams);
        offerBottomHorizontalSeparatorView.setBackgroundColor(Color.parseColor("#ffcccccc"));
        offerBottomHorizontalSeparatorView.setId(8);
        contentView.addView(offerBottomHorizontalSeparatorView);

        //Bottom offer description       
        offerDescriptionTextView = new TextView(context);
        offerDescriptionTextView.setTextColor(Color.parseColor("#ff5b5b5b"));
        offerDescriptionTextView.setTypeface(WeltarenAssets.ALEF);
        
        LayoutParams offerBottomDescriptionTextViewcreditsLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);    
        offerBottomDescriptionTextViewcreditsLayout.setMargins(
                (int)(3 * WeltarenUtils.DP_MULTIPLIER),
                (int)(10 * WeltarenUtils.DP_MULTIPLIER),
                (int)(3 * WeltarenUtils.DP_MULTIPLIER),
                (int)(10 * WeltarenUtils.DP_MULTIPLIER));
        // setMaxLines and setSingleLine both hold the description to one line, and the end
        // ellipsis marks where longer text is cut.
        offerDescriptionTextView.setMaxLines(1);
        offerDescriptionTextView.setLayoutParams(offerBottomDescriptionTextViewcreditsLayout);
        offerDescriptionTextView.setSingleLine(true);
        offerDescriptionTextView.setEllipsize(TextUtils.TruncateAt.END);
        // setSingleLine(true) turns horizontal scrolling on, and this later call turns it back
        // off; moved above setSingleLine, it would be undone.
        offerDescriptionTextView.setHorizontallyScrolling(false);
        contentView.addView(offerDescriptionTextView);

        // contentView is the only child added directly to this view, and it keeps the FILL_PARENT
        // params set on it at the start.
        addView(contentView);
    }

    /**
     * This override and onAttachedToWindow below only call through to LinearLayout and add no
     * behaviour of their own.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }    
    
    /**
     * The getters return the children assigned in layoutOffer, so callers can set images and text
     * on them after construction.
     */
    public ScaleImageView getOfferImageView() {
        return offerImageView;
    }

    public TextView getOfferTitleTextView() {
        return offerTitleTextView;
    }

    public ImageView getOfferCurrencyImageView() {
        return offerCurrencyImageView;
    }

    public TextView getOfferCreditTextView() {
        return offerCreditTextView;
    }

    public ImageView getOfferPriceTermImageView() {
        return offerPriceTermImageView;
    }

    public TextView getOfferPriceTextView() {
        return offerPriceTextView;
    }

    public View getOfferBottomHorizontalSeparatorView() {
        return offerBottomHorizontalSeparatorView;
    }

    public TextView getOfferDescriptionTextView() {
        return offerDescriptionTextView;
    }

}
