/*
 * Builds a card whose inner views come from one of three layout resources, chosen by the layout
 * number (1 for the left variant, 2 for the top variant, anything else for the normal one). It
 * then shows or hides the title, description, buttons, icons, separator and spacing according to
 * which of them hold content. Content arrives either from styled attributes in the XML constructor
 * or from the public setters. The setters only store text, drawables or listeners, and
 * visibilities are recomputed only when refresh runs. The layout number picks both the inflated
 * file and the branch of refresh, so it must be set before initViews.
 */
package com.vellenex.juegosparabeber.CustomViews.CardViewPro;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellenex.juegosparabeber.CustomViews.CardViewProIcon;
import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.classes.GameException;

import java.util.ArrayList;

/**
 * Nothing here tracks changes, so a caller who edits text, buttons or icons after construction
 * must call refresh before the shown views match the content.
 */
public class CardViewPro extends CardView {
    //region Declarations
    private int layout;

    // Views
    private ImageView image;

    private TextView title;
    private TextView description;

    /**
     * Several update methods set this in turn. In the normal and left layouts updateSeparator runs
     * last and decides the final state.
     */
    private View separator;
    /**
     * For the normal and left layouts, updateSpacing replaces its height on every refresh.
     */
    private View spacing;

    /**
     * A button counts as present when its text is non-empty, and that text drives both hasButtons
     * and the button's own visibility.
     */
    private Button buttonNormal;
    private Button buttonHighlight;

    /**
     * An icon counts as present when it holds a drawable, and it is hidden when its drawable is
     * null.
     */
    private CardViewProIcon icon0;
    private CardViewProIcon icon1;
    private CardViewProIcon icon2;

    private LinearLayout buttonsLayout;
    private LinearLayout iconsLayout;
    /**
     * updateNormalLayout and updateNormalIcons zero its top or bottom padding, depending on which
     * content exists.
     */
    private LinearLayout textButtonsIconsLayout;

    /**
     * Contiene los iconos
     */
    private ArrayList<CardViewProIcon> icons;

    /**
     * Este es el FrameLayout donde se introduce el contenido
     * que se asigna con setContent
     */
    private FrameLayout contentFrame;

    /**
     * Este frame lo podremos utilizar para aplicar un color de fondo a la imagen,
     * de forma que si queremos cargar una imagen con transparencia se vea el color
     */
    private FrameLayout imageBackground;

    /**
     * It is looked up from the inflated layout but only handed out through getProgressBar; nothing
     * here shows or hides it.
     */
    private ProgressBar progressBar;

    //endregion

    //region Constructors
    public CardViewPro(Context context, int layout) {
        super(context);

        // Only 0, 1 and 2 pass. The check runs before initViews, so a bad value fails before
        // anything is inflated.
        if (layout < 0 || layout > 2) {
            throw new GameException("Los valores deben comprenderse entre 0 y 2");
        }
        this.layout = layout;
        // refresh is not called here, so with this constructor the inflated visibilities stay
        // until the caller sets content and calls refresh.
        initViews();
    }

    public CardViewPro(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read below by position in the CardViewPro styleable array, so the numeric
        // indices must match that array's declaration order.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CardViewPro, 0, 0);

        //Obtenemos los parámetros como atributos del componente.
        try {

            // This value is not range checked, and it defaults to 0 when absent. Anything other
            // than 1 or 2 behaves as the normal layout in inflateLayout and refresh.
            layout = a.getInt(12, 0);

            // The views must exist before attribute values can be written into them, so inflation
            // sits between reading the layout and reading the rest.
            initViews();

            if(image != null)
                image.setImageDrawable(a.getDrawable(11));
            // An absent attribute yields a null string or drawable, which leaves that view empty
            // so refresh hides it.
            title.setText(a.getString(15));
            description.setText(a.getString(0));


            buttonNormal.setText(a.getString(14));
            buttonHighlight.setText(a.getString(1));

            icon0.setImageDrawable(a.getDrawable(2));
            icon1.setImageDrawable(a.getDrawable(5));
            icon2.setImageDrawable(a.getDrawable(8));
        }
        finally {
            // recycle runs even when inflation or a lookup throws, and the TypedArray must not be
            // touched after it.
            a.recycle();
        }
        // This runs only after every attribute is applied, so the first visibility pass sees the
        // XML content.
        refresh();
    }

    //endregion

    //region Initialization and Visibilities
    private void initViews() {

        this.setCardBackgroundColor( getContext().getResources().getColor(R.color.cvp_cardview_background));

        // Inflate the xml
        inflateLayout();

        // Get every view
        progressBar = (ProgressBar) findViewById(R.id.cvp_image_progressbar);
        // The image is the only view that callers check for null, so a layout file may leave it
        // out. Every other id is used unchecked and must exist in all three layouts.
        image = (ImageView) findViewById(R.id.cvp_image);
        title = (TextView) findViewById(R.id.cvp_title);
        description = (TextView) findViewById(R.id.cvp_description);
        separator = (View) findViewById(R.id.cvp_separator);
        spacing = (View) findViewById(R.id.cvp_v_spacing);
        buttonsLayout = (LinearLayout) findViewById(R.id.cvp_ll_buttons);
        iconsLayout = (LinearLayout) findViewById(R.id.cvp_ll_icons);
        buttonNormal = (Button) findViewById(R.id.cvp_button_normal);
        buttonHighlight = (Button) findViewById(R.id.cvp_button_highlight);
        icon0 = (CardViewProIcon) findViewById(R.id.cvp_icon_0);
        icon1 = (CardViewProIcon) findViewById(R.id.cvp_icon_1);
        icon2 = (CardViewProIcon) findViewById(R.id.cvp_icon_2);
        buttonsLayout = (LinearLayout) findViewById(R.id.cvp_ll_buttons);
        iconsLayout = (LinearLayout) findViewById(R.id.cvp_ll_icons);
        textButtonsIconsLayout = (LinearLayout) findViewById(R.id.cvp_ll_text_buttons_and_icons);
        contentFrame = (FrameLayout) findViewById(R.id.fl_content);
        imageBackground = (FrameLayout) findViewById(R.id.fl_image_background);

        // Initialize the icons list
        icons = new ArrayList<>();
        icons.add(icon0);
        icons.add(icon1);
        icons.add(icon2);

        // Cardview config
        this.setRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        // The radius above is 2dp truncated to whole pixels, for example 3px at density 1.5.
        this.setPreventCornerOverlap(false);
        this.setUseCompatPadding(true);

        // Parameters
        ViewGroup.LayoutParams paramsFather = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Width fills the parent and height wraps the content. setWidth and setHeight later edit
        // this same params object.
        this.setLayoutParams(paramsFather);
    }

    /**
     * Values other than 1 or 2 fall through to the normal file, which absorbs the unchecked value
     * from the XML path.
     */
    private void inflateLayout() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layout == 1) {
            inflateLeft(inflater);
        } else if (layout == 2) {
            inflateTop(inflater);
        } else {
            inflateNormal(inflater);
        }
    }

    /**
     * Layout 1 and every value other than 2 share one update sequence. Layout 2 skips the spacing
     * and the final separator pass.
     */
    public void refresh() {

        updateTitleVisibility();
        updateDescriptionVisibility();

        // updateSeparator runs last here, so its rule (visible when buttons or icons exist)
        // overrides the separator states set just before it.
        if (layout == 1) {
            updateSpacing();
            updateNormalLayout();
            updateNormalIcons();
            updateSeparator();
        } else if (layout == 2) {
            updateTopLayout();
            updateTopIcons();
        } else {
            updateSpacing();
            updateNormalLayout();
            updateNormalIcons();
            updateSeparator();
        }
    }

    private void inflateNormal(LayoutInflater inflater) {
        // Attaching to this card makes the inflated views its children, which is why findViewById
        // on the card finds them right after.
        inflater.inflate(R.layout.cvp_image_normal, this, true);
    }

    private void inflateLeft(LayoutInflater inflater) {
        inflater.inflate(R.layout.cvp_image_left, this, true);
    }

    private void inflateTop(LayoutInflater inflater) {
        inflater.inflate(R.layout.cvp_image_top, this, true);
    }
    //endregion

    //region Update views if have data
    private void updateTitleVisibility() {
        // GONE rather than INVISIBLE means an empty title takes no space. Only null or zero-length
        // text counts as empty, so whitespace still shows.
        title.setVisibility(TextUtils.isEmpty(title.getText()) ? View.GONE : View.VISIBLE);
    }

    private void updateDescriptionVisibility() {
        description.setVisibility(TextUtils.isEmpty(description.getText()) ? View.GONE : View.VISIBLE);
    }

    /**
     * When buttons exist, text above them keeps its top padding and loses its bottom padding; with
     * no text, the top padding is dropped instead. With no buttons nothing changes here, so the
     * buttons row keeps whatever visibility it had.
     */
    private void updateNormalLayout() {
        if (hasButtons()) {
            if (hasText()) {
                separator.setVisibility(View.VISIBLE);
                textButtonsIconsLayout.setPadding(textButtonsIconsLayout.getPaddingLeft(), textButtonsIconsLayout.getPaddingTop(), textButtonsIconsLayout.getPaddingRight(), 0);
            } else {
                textButtonsIconsLayout.setPadding(textButtonsIconsLayout.getPaddingLeft(), 0, textButtonsIconsLayout.getPaddingRight(), textButtonsIconsLayout.getPaddingBottom());
            }
            updateButtons();
        }
    }

    /**
     * In the top variant, only the description (not the title) decides the separator, and padding
     * is never touched.
     */
    private void updateTopLayout() {
        if (hasButtons()) {
            if (hasDescription()) {
                separator.setVisibility(View.VISIBLE);
            } else {
                separator.setVisibility(View.GONE);
            }
            updateButtons();
        }
    }

    /**
     * For example, no button text and all three icon drawables null give GONE, while a single
     * non-empty button text gives VISIBLE.
     */
    private void updateSeparator() {
        separator.setVisibility(!hasButtons() && !hasIcons() ? View.GONE : View.VISIBLE);
    }

    /**
     * This is reached only after hasButtons is true, so the row is shown and at least one of the
     * two buttons becomes visible.
     */
    private void updateButtons() {
        buttonsLayout.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(buttonNormal.getText())) {
            buttonNormal.setVisibility(View.VISIBLE);
        } else {
            buttonNormal.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(buttonHighlight.getText())) {
            buttonHighlight.setVisibility(View.VISIBLE);
        } else {
            buttonHighlight.setVisibility(View.GONE);
        }
    }

    /**
     * This runs after updateNormalLayout, so when icons exist its padding choice replaces the one
     * made for buttons. With no icons the row is hidden and the top padding is zeroed whatever the
     * text.
     */
    private void updateNormalIcons() {
        if (hasIcons()) {
            if (hasText()) {
                separator.setVisibility(View.VISIBLE);
                textButtonsIconsLayout.setPadding(textButtonsIconsLayout.getPaddingLeft(), textButtonsIconsLayout.getPaddingTop(), textButtonsIconsLayout.getPaddingRight(), 0);
            } else {
                textButtonsIconsLayout.setPadding(textButtonsIconsLayout.getPaddingLeft(), 0, textButtonsIconsLayout.getPaddingRight(), textButtonsIconsLayout.getPaddingBottom());
            }
            updateIcons();
        } else {
            iconsLayout.setVisibility(View.GONE);
            textButtonsIconsLayout.setPadding(textButtonsIconsLayout.getPaddingLeft(), 0, textButtonsIconsLayout.getPaddingRight(), textButtonsIconsLayout.getPaddingBottom());
        }
    }

    /**
     * With no icons nothing changes here, so the icons row keeps its earlier visibility.
     */
    private void updateTopIcons() {
        if (hasIcons()) {
            if (hasDescription()) {
                separator.setVisibility(View.VISIBLE);
            } else {
                separator.setVisibility(View.GONE);
            }
            updateIcons();
        }
    }

    /**
     * Callers have already checked hasIcons, so at least one icon ends up visible.
     */
    private void updateIcons() {
        iconsLayout.setVisibility(View.VISIBLE);
        if (icon0.getDrawable() != null) {
            icon0.setVisibility(View.VISIBLE);
        } else {
            icon0.setVisibility(View.GONE);
        }

        if (icon1.getDrawable() != null) {
            icon1.setVisibility(View.VISIBLE);
        } else {
            icon1.setVisibility(View.GONE);
        }

        if (icon2.getDrawable() != null) {
            icon2.setVisibility(View.VISIBLE);
        } else {
            icon2.setVisibility(View.GONE);
        }
        //Si hay varios iconos, se separan con un margen
        if (hasIcon0() && (hasIcon1() || hasIcon2())) {
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            ((LinearLayout.LayoutParams) icon0.getLayoutParams()).leftMargin = margin;
        }

        if (hasIcon1() && hasIcon2()) {
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            ((LinearLayout.LayoutParams) icon1.getLayoutParams()).leftMargin = margin;
        }
    }

    /**
     * Branches are tried in order and the first match wins. The default of 8dp covers cases such
     * as a description alone or no content at all. For example, a title alone with two icons
     * matches the second branch, giving 10dp, which becomes 20px at density 2.
     */
    private void updateSpacing() {
        int dp = 8;

        //Si tenemos descripcion y botones o iconos
        if (hasDescription() && (hasButtons() || hasIcons())) {
            dp = 4;
        } else if (hasTitle() && !hasDescription() && (hasButtons() || hasIcons())) {
            dp = 10;
        } else if (!hasText() && !hasButtons() && hasIcons()) {
            dp = 2;
        } else if (hasTitle() && !hasDescription() && !hasButtons() && !hasIcons()) {
            dp = 6;
        }

        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        // Fresh params are built every time; width stays MATCH_PARENT and only the height follows
        // the case chosen above.
        spacing.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px));
    }

    //endregion

    //region Check if contains data

    private boolean hasButtons() {
        // Text made of a single space counts as a button, since only empty text is treated as
        // missing.
        return !TextUtils.isEmpty(buttonNormal.getText()) || !TextUtils.isEmpty(buttonHighlight.getText());
    }

    private boolean hasIcons() {
        return icon0.getDrawable() != null || icon1.getDrawable() != null || icon2.getDrawable() != null;
    }

    /**
     * This feeds the padding choices and the no-text spacing case.
     */
    private boolean hasText() {
        return hasTitle() || hasDescription();
    }

    private boolean hasTitle() {
        return !TextUtils.isEmpty(title.getText());
    }

    private boolean hasDescription() {
        return !TextUtils.isEmpty(description.getText());
    }

    private boolean hasIcon0() {
        return icon0.getDrawable() != null;
    }

    private boolean hasIcon1() {
        return icon1.getDrawable() != null;
    }

    private boolean hasIcon2() {
        return icon2.getDrawable() != null;
    }

    //endregion

    //region Set data methods
    public void setImageResource(int resourceID) {
        // This setter does not refresh, and it does nothing when the inflated layout has no image
        // view.
        if(image != null)
            image.setImageResource(resourceID);
    }

    public void setImageDrawable(Drawable drawable){
        if(image != null)
            image.setImageDrawable(drawable);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /**
     * A null argument becomes an empty string before parsing, so the title ends up empty and the
     * next refresh hides it.
     */
    public void setTitleAsHtml(String text) {
        if (text == null) {
            text = "";
        }
        title.setText(Html.fromHtml(text));
    }

    public void setDescription(String text) {
        description.setText(text);
    }

    /**
     * As with the title, null is turned into empty text before parsing.
     */
    public void setDescriptionAsHtml(String text) {
        if (text == null) {
            text = "";
        }
        description.setText(Html.fromHtml(text));
    }

    /**
     * Any CharSequence is accepted, so spans the caller built are kept; null becomes empty text.
     */
    public void setDescriptionFormatted(CharSequence text) {
        if (text == null) {
            text = "";
        }
        description.setText(text);
    }

    /**
     * The image background frame is used without the null check that guards the image itself.
     */
    public void setImageBackgroundColor(int color) {
        imageBackground.setBackgroundColor(color);
    }

    public void setImageBackgroundResource(int resource) {
        imageBackground.setBackgroundResource(resource);
    }

    /**
     * The resource is resolved to text here, but the title's visibility still follows only on the
     * next refresh.
     */
    public void setTitleResource(int titleResource) {
        this.title.setText(getContext().getString(titleResource));
    }

    public void setDescriptionResource(int descriptionResource) {
        this.description.setText(getContext().getString(descriptionResource));
    }

    /**
     * A drawable set here makes this icon count in hasIcons on the next refresh.
     */
    public void setIcon0ImageResource(int image) {
        icon0.setImageResource(image);
    }

    public void setIcon1ImageResource(int image) {
        icon1.setImageResource(image);
    }

    public void setIcon2ImageResource(int image) {
        icon2.setImageResource(image);
    }

    public void setButtonNormalTextResource(int text) {
        buttonNormal.setText(getContext().getString(text));
    }

    public void setButtonNormalText(String text) {
        buttonNormal.setText(text);
    }
    /**
     * The listener stays attached even while refresh has the button hidden.
     */
    public void setButtonNormalOnClickListener(OnClickListener l) {
        buttonNormal.setOnClickListener(l);
    }

    public void setButtonHighlightText(String text) {
        buttonHighlight.setText(text);
    }

    public void setButtonHighlightTextResource(int text) {
        buttonHighlight.setText(getContext().getString(text));
    }
    public void setButtonHighlightOnClickListener(OnClickListener l) {
        buttonHighlight.setOnClickListener(l);
    }

    /**
     * The cast requires the icons row to sit inside a LinearLayout, and the new gravity takes
     * effect when the view is next laid out.
     */
    public void setIconsGravity(int gravity) {
        ((LinearLayout.LayoutParams) iconsLayout.getLayoutParams()).gravity = gravity;
/*
        Guia para las gravedades posibles:
                    left	Push object to the left of its container, not changing its size.
            right	Push object to the right of its container, not changing its size.
            top	Push object to the top of its container, not changing its size.
            bottom	Push object to the bottom of its container, not changing its size.
            start	Push object to the beginning of its container, not changing its size.
            end	Push object to the end of its container, not changing its size.
            center_vertical	Place object in the vertical center of its container, not changing its size.
            center_horizontal	Place object in the horizontal center of its container, not changing its size.
            center	Place object in the center of its container in both the vertical and horizontal axis, not changing its size.
            fill_vertical	Grow the vertical size of the object if needed so it completely fills its container.
            fill_horizontal	Grow the horizontal size of the object if needed so it completely fills its container.
            fill	Grow the horizontal and vertical size of the object if needed so it completely fills its container.
            clip_vertical	Additional option that can be set to have the top and/or bottom edges of the child clipped to its container's bounds. The clip is based on the vertical gravity: a top gravity clips the bottom edge, a bottom gravity clips the top edge, and neither clips both edges.
            clip_horizontal	Additional option that can be set to have the left and/or right edges of the child clipped to its container's bounds. The clip is based on the horizontal gravity: a left gravity clips the right edge, a right gravity clips the left edge, and neither clips both edges.*/
    }

    public void setWidth(int width) {
        // The params object set in initViews is edited in place. Values are pixels or the
        // MATCH_PARENT and WRAP_CONTENT constants.
        getLayoutParams().width = width;
    }

    public void setHeight(int height) {
        getLayoutParams().height = height;
    }

    public void setContent(View view) {
        // Earlier content is removed first, so the frame holds at most the view passed here. That
        // view must not already have a parent, or addView throws.
        contentFrame.removeAllViews();
        contentFrame.addView(view);
    }

    /**
     * The height comes from a dimension resource converted to whole pixels, and the same padding
     * goes on all four sides. Nothing happens when the layout has no image view.
     */
    public void setImageParams(@DrawableRes int imageResource, @DimenRes int heightImageResource, int padding, @ColorInt int imageBackgroundColor){
        if(image != null) {
            image.setImageResource(imageResource);
            image.setPadding(padding, padding, padding, padding);
            imageBackground.setBackgroundColor(imageBackgroundColor);
            ViewGroup.LayoutParams params = image.getLayoutParams();
            params.height = getContext().getResources().getDimensionPixelSize(heightImageResource);
        }
    }

    public void setImageTinted(@DrawableRes int imageResource, @DimenRes int heightImageResource, @ColorInt int tintColor, int padding, @ColorInt int imageBackgroundColor){
        if(image != null) {
            setImageParams(imageResource, heightImageResource, padding, imageBackgroundColor);
            // SRC_IN keeps the drawable's shape from its alpha and paints it in the tint color, so
            // a multicolored image becomes one flat color.
            image.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * This caps the description's displayed lines without changing its text, so hasDescription and
     * refresh are unaffected.
     */
    public void setDescriptionMaxLines(int maxLines) {
        description.setMaxLines(maxLines);
    }


    //endregion

    //region Getters
    public ImageView getIvImage() {
        // This returns null when the inflated layout has no image view.
        return image;
    }

    public LinearLayout getLl_text_buttons_icons() {
        // Changes made through the returned views bypass the setters, and visibilities still
        // follow only from refresh.
        return textButtonsIconsLayout;
    }

    public LinearLayout getLlButtons() {
        return buttonsLayout;
    }

    public LinearLayout getLlIcons() {
        return iconsLayout;
    }

    public CardViewProIcon getCvpIcon0() {
        return icon0;
    }

    public CardViewProIcon getCvpIcon1() {
        return icon1;
    }

    public CardViewProIcon getCvpIcon2() {
        return icon2;
    }

    public Button getbNormal() {
        return buttonNormal;
    }

    public Button getbHighlight() {
        return buttonHighlight;
    }

    public FrameLayout getFlContent() {
        return contentFrame;
    }

    public TextView getTvTitle() {
        return title;
    }

    public TextView getTvDescription() {
        return description;
    }

    public FrameLayout getFlImageBackground() {
        return imageBackground;
    }

    public ProgressBar getProgressBar() {
        // Only this getter gives access to the progress bar; the card never changes its state.
        return progressBar;
    }

    //endregion
}
