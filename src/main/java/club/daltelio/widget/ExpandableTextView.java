/*
 * Shows a text either shrunk to a fixed number of lines, ending in an ellipsis and a clickable
 * toggle label, or in full, optionally with a label that collapses it again; web links in the text
 * can be made clickable. Every content change and every toggle goes through refreshText. That
 * method rebuilds the link list from the full text, then sets the display text that
 * getNewTextByConfig computes from expandState, maxLines and the available width. The toggle span
 * flips expandState between 0 (shrunk) and 1 (expanded) and tells an optional OnExpandListener,
 * which also receives link clicks.
 */
package club.daltelio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import club.daltelio.FFApplication;
import club.daltelio.R;
import club.daltelio.baselibrary.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpandableTextView extends AppCompatTextView {

    /**
     * These colors are resolved once, when the class loads, from the application instance, so that
     * instance must already exist when the first view of this class is created.
     */
    private static final int defaultCollapseTextColor = FFApplication.getInstance().getResources().getColor(R.color.color_4a90e2);
    private static final int defaultLinkColor = FFApplication.getInstance().getResources().getColor(R.color.color_4a90e2);
    private static final int defaultCollapseBgColor = FFApplication.getInstance().getResources().getColor(R.color.color_4a90e2);
    private static final int defaultExpandBgColor = FFApplication.getInstance().getResources().getColor(R.color.color_4a90e2);
    /**
     * init sets six dots when no attribute supplies an ellipsis.
     */
    private String ellipsisText;
    private String collapseLabel = "";
    private String expandLabel;
    private boolean toggleEnabled = true;
    private boolean expandEnabled = false;
    private String collapseSpacer = " ";
    private String expandSpacer = " ";
    private int collapseTextColor = defaultCollapseTextColor;
    private int linkColor = defaultLinkColor;
    private int collapseBgColor = defaultCollapseBgColor;
    private int expandBgColor = defaultExpandBgColor;
    private boolean linkify = false;
    private OnExpandListener expandListener;
    private CharSequence originalText;
    private BufferType bufferType = BufferType.NORMAL;
    private int widthHint = 0;//待显示textview的宽度
    /**
     * Only 0 (shrunk) and 1 (expanded) change the output; any other value shows the full text with
     * no toggle.
     */
    private int expandState = 0;//收起或者展开textview的状态 shrink 、 expand
    private int maxLines = 3;//收起来时textview需要显示的行数
    /**
     * Updated by getNewTextByConfig in the shrunk state, and in the expanded state only when
     * expandEnabled is set; it is true when the text needs more than maxLines lines.
     */
    private boolean ellipsized = false; // 用于判断是否显示更多文字

    /**
     * A single span instance is attached to whichever label is on screen, so its colors follow
     * expandState.
     */
    private TouchableSpan toggleSpan;
    private Layout cachedLayout;//缓存的布局，保存临时布局信息，便于读取

    /**
     * Holds the links found in the full originalText and is rebuilt on each refreshText; link
     * spans look up their URL here by start index.
     */
    private List<Hyperlink> hyperlinks;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ExpandableTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read before init, so init can fill in a missing ellipsis and render any
        // text given in XML.
        readAttributes(context, attrs);
        init();
    }


    private void applyHyperlinks(SpannableStringBuilder str) {
        // Spans are only added when linkify is set, but the hyperlinks list is filled either way.
        if (!this.linkify) {
            return;
        }

        List<Hyperlink> linkSpans = new ArrayList<>();

        // Matches http or https in any letter case. A match runs up to a space, comma, quote,
        // angle bracket or closing bracket and cannot end on a period, so a full stop right after
        // a link is left out.
        collectHyperlinks(linkSpans, str, Pattern.compile("([Hh][tT][tT][pP][sS]?:\\/\\/[^ ,'\">\\]\\)]*[^\\. ,'\">\\]\\)])"));

        for (int i = 0; i < linkSpans.size(); ++i) {
            Hyperlink link = linkSpans.get(i);
            // Exclusive bounds keep text that is inserted right next to a link out of the span.
            str.setSpan(link.span, link.start, link.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private SpannableStringBuilder buildText(CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        applyHyperlinks(builder);

        return builder;
    }

    private List<Hyperlink> findHyperlinks(CharSequence str) {
        List<Hyperlink> linkSpans = new ArrayList<>();
        collectHyperlinks(linkSpans, str, Pattern.compile("([Hh][tT][tT][pP][sS]?:\\/\\/[^ ,'\">\\]\\)]*[^\\. ,'\">\\]\\)])"));
        return linkSpans;
    }

    private CharSequence getNewTextByConfig() {
        // Null or empty text is returned unchanged, so nothing below has to handle a zero-length
        // string.
        if (TextUtils.isEmpty(originalText)) return originalText;

        Layout layout = cachedLayout = getLayout();
        // The width comes from the current layout first, then from the view's width minus padding,
        // then from widthHint minus padding. For example, with no layout, a width of 0, widthHint
        // 720 and 16px padding on each side, the limit is 688. If none of these is available the
        // full text is shown, since lines can't be counted yet.
        int widthLimit = layout != null ? layout.getWidth() : 0;
        if (widthLimit <= 0) {
            if (getWidth() == 0) {
                if (widthHint == 0) {
                    return buildText(originalText);
                } else {
                    widthLimit = widthHint - getPaddingLeft() - getPaddingRight();
                }
            } else {
                widthLimit = getWidth() - getPaddingLeft() - getPaddingRight();
            }
        }

        TextPaint paint = getPaint();

        switch (expandState) {
            case 1: // expanded
                // Without expandEnabled the expanded text is shown plain with no label, so the
                // text itself offers no way to collapse it.
                if (expandEnabled) {
                    cachedLayout = new DynamicLayout(originalText, paint, widthLimit, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                    // A text that fits in maxLines needs no label; the break falls through to the
                    // plain full text at the end.
                    if (cachedLayout.getLineCount() <= maxLines) {
                        ellipsized = false;
                        break;
                    }
                    ellipsized = true;
                    SpannableStringBuilder str = new SpannableStringBuilder(originalText).append(expandSpacer).append(emptyToBlank(expandLabel));
                    applyHyperlinks(str);
                    // The toggle span covers only the label, not the spacer; when the label is
                    // empty the span range is empty.
                    str.setSpan(toggleSpan, str.length() - safeLength(expandLabel), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return str;
                } else {
                    return buildText(originalText);
                }
            case 0: { // shrunk
                cachedLayout = new DynamicLayout(originalText, paint, widthLimit, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f,
                        false);
                if (cachedLayout.getLineCount() <= maxLines) {
                    ellipsized = false;
                    break;
                }
                ellipsized = true;
                // Line maxLines-1 is the last visible line; its start and end offsets bound where
                // the cut can fall.
                int indexOfLastLineEnd = getValidLayout().getLineEnd(maxLines - 1);
                int indexOfLastLineStart = getValidLayout().getLineStart(maxLines - 1);
                // Makes a first guess at the cut by reserving one character per character of the
                // ellipsis, spacer and label. For example, a last line spanning 40..70 with a
                // 6-character ellipsis, a 1-character spacer and a 2-character label gives 61. If
                // the guess reaches back to the line start, the whole line is kept and the pixel
                // pass below trims it.
                int indexOfEndOfEffectText = indexOfLastLineEnd - safeLength(ellipsisText) - (toggleEnabled ? safeLength(collapseLabel)
                        + safeLength(collapseSpacer) : 0);//计算出要显示的最后一个字符的位置
                if (indexOfEndOfEffectText <= indexOfLastLineStart) {
                    indexOfEndOfEffectText = indexOfLastLineEnd;
                }
                // The pixels left on the last line after the kept text, compared next with the
                // pixel width of the ellipsis, label and spacer.
                int validTextWidth = getValidLayout().getWidth() - (int) (paint
                        .measureText(originalText.subSequence(indexOfLastLineStart, indexOfEndOfEffectText).toString()) + 0.5);
                float ellipsisTextWidth = paint.measureText(emptyToBlank(ellipsisText) + (toggleEnabled ? emptyToBlank(collapseLabel)
                        + emptyToBlank(collapseSpacer)
                        : ""));
                // Caps how many characters the forward scan may add, so the scan stays within the
                // last visible line.
                int allCount = indexOfLastLineEnd - indexOfEndOfEffectText + 1;
                int lastLineEndIndex;
                if (validTextWidth > ellipsisTextWidth) {
                    int count = 0;
                    int measureLength = 0;
                    // Adds one character at a time while the added text plus the suffix still
                    // fits. The count that stopped the loop is backed off by one, so the cut lands
                    // after the last character that was seen to fit.
                    while (validTextWidth > measureLength + ellipsisTextWidth) {
                        count++;
                        int countEndIndex = indexOfEndOfEffectText + count;
                        if (countEndIndex <= originalText.length()) {
                            CharSequence subSeq = originalText.subSequence(indexOfEndOfEffectText, countEndIndex);
                            measureLength = (int) (paint.measureText(subSeq.toString()) + 0.5);
                            if (count >= allCount) {
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    lastLineEndIndex = indexOfEndOfEffectText + (count - 1);
                } else {
                    int count = 0;
                    int measureLength = 0;
                    // Removes characters before the cut until their width covers the shortfall or
                    // the line start is reached; the negative count moves the cut to the left.
                    while (measureLength + validTextWidth < ellipsisTextWidth) {
                        count--;
                        int countStartIndex = indexOfEndOfEffectText + count;
                        if (countStartIndex > indexOfLastLineStart) {
                            CharSequence subSeq = originalText.subSequence(countStartIndex, indexOfEndOfEffectText);
                            measureLength = (int) (paint.measureText(subSeq.toString()) + 0.5);
                            if (count >= allCount) {
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    lastLineEndIndex = indexOfEndOfEffectText + count;
                }
                // The kept range can end in the line's newline, which would push the ellipsis onto
                // a new line, so trailing newlines are dropped.
                String str = trimTrailingNewlines(originalText.subSequence(0, lastLineEndIndex));

                SpannableStringBuilder ssb = new SpannableStringBuilder(str).append(ellipsisText);

                if (toggleEnabled) {
                    // The spacer goes before the label so that the span set next covers exactly
                    // the label at the end.
                    ssb.append(emptyToBlank(collapseSpacer) + emptyToBlank(collapseLabel));
                    ssb.setSpan(toggleSpan, ssb.length() - safeLength(collapseLabel), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // Links are matched on the shortened text, so a link cut off by the ellipsis gets
                // a span over only its visible part.
                applyHyperlinks(ssb);

                return ssb;
            }
        }
        // Reached when the text fits in maxLines or when expandState is neither 0 nor 1.
        return buildText(originalText);
    }

    private Layout getValidLayout() {
        // Prefers the layout just built for the computed width, because getLayout may still
        // reflect the previous text or width.
        return cachedLayout != null ? cachedLayout : getLayout();
    }

    private void init() {
        toggleSpan = new TouchableSpan();

        // This movement method is what lets the ClickableSpans in the text receive touches.
        setMovementMethod(LinkMovementMethod.getInstance());

        if (TextUtils.isEmpty(ellipsisText)) {
            ellipsisText = "......";
        }

        // Renders text that came from XML attributes; text set later goes through refreshText
        // directly.
        if (originalText != null) {
            refreshText();
        }
    }

    private void readAttributes(final Context context, AttributeSet attrs) {
        if (attrs == null) return;

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        if (typedArray == null) return;

        // Only attributes actually given in XML are visited. Each recognised index sets one field
        // and any other index is ignored, so absent attributes keep the field defaults above.
        final int count = typedArray.getIndexCount();
        for (int index = 0; index < count; ++index) {
            int attr = typedArray.getIndex(index);
            // @formatter:off
            if (attr == 5) {
                maxLines = typedArray.getInteger(attr, 3);
            } else if (attr == 0) {
                ellipsisText = typedArray.getString(attr);
            } else if (attr == 7) {
                collapseLabel = typedArray.getString(attr);
            } else if (attr == 11) {
                expandLabel = typedArray.getString(attr);
            } else if (attr == 10) {
                toggleEnabled = typedArray.getBoolean(attr, true);
            } else if (attr == 14) {
                expandEnabled = typedArray.getBoolean(attr, false);
            } else if (attr == 1) {
                collapseSpacer = typedArray.getString(attr);
            } else if (attr == 2) {
                expandSpacer = typedArray.getString(attr);
            } else if (attr == 8) {
                collapseTextColor = typedArray.getInteger(attr, defaultCollapseTextColor);
            } else if (attr == 12) {
                linkColor = typedArray.getInteger(attr, defaultLinkColor);
            } else if (attr == 9) {
                collapseBgColor = typedArray.getInteger(attr, defaultCollapseBgColor);
            } else if (attr == 13) {
                expandBgColor = typedArray.getInteger(attr, defaultExpandBgColor);
            } else if (attr == 6) {
                originalText = typedArray.getString(attr);
            } else if (attr == 4) {
                linkify = typedArray.getBoolean(attr, false);
            }
            // @formatter:on
        }

        typedArray.recycle();
    }

    private String trimTrailingNewlines(CharSequence charSequence) {
        String s = charSequence.toString();
        while (s.endsWith("\n")) {
            s = s.substring(0, s.length() - 1);
        }

        return s;
    }


    private void setTextInternal(BufferType type) {
        this.bufferType = type;

        refreshText();
    }

    private void refreshText() {
        // The same list object is cleared and reused, because link spans from earlier text read
        // this field when clicked.
        if (hyperlinks == null) {
            hyperlinks = new ArrayList<>();
        } else {
            hyperlinks.clear();
        }
        if (originalText != null) {
            // Links are collected from the full text even when linkify is off or the display is
            // shortened, so lookups by start index see complete URLs.
            hyperlinks.addAll(findHyperlinks(originalText));
        }
        // Uses the current expandState; a caller that needs another state sets it first, as
        // setTextWithState does.
        setText(getNewTextByConfig());
    }

    private void collectHyperlinks(List<Hyperlink> hyperlinks, CharSequence charSequence, Pattern pattern) {
        Matcher matcher = pattern.matcher(charSequence);

        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();

            Hyperlink link = new Hyperlink();
            link.text = charSequence.subSequence(start, end);
            // The span stores the match start so that onClick can find the matching entry in
            // hyperlinks.
            link.span = new InternalURLSpan(link.text.toString(), start);
            link.start = start;
            link.end = end;
            hyperlinks.add(link);
        }
    }

    private void setTextWithType(CharSequence text, BufferType type) {
        originalText = text;

        setTextInternal(type);
    }

    public int getExpandState() {
        return expandState;
    }

    /**
     * Whether the TextView has more text to show.
     *
     * @return true if the view content is ellipsized, otherwise return false
     */
    public boolean isEllipsized() {
        return ellipsized;
    }

    /**
     * Set the Expand Listener.
     */
    public void setExpandListener(OnExpandListener elistener) {
        expandListener = elistener;
    }

    /**
     * Set the content.
     */
    public void setTextContent(String content) {
        // Only the content changes; expandState and widthHint stay as they were.
        originalText = content;
        refreshText();
    }

    /**
     * widthHint and expandState are stored before the text because the display text is computed
     * immediately from them; a nonzero widthHint lets the text be shortened before the view has
     * been measured.
     */
    public void setTextWithState(CharSequence content, int widthHint, int expandState) {
        this.widthHint = widthHint;
        this.expandState = expandState;
        setTextWithType(content, bufferType);
    }

    private String emptyToBlank(String string) {
        // Maps null or empty to "", so the result can be appended without adding "null".
        return StringUtils.isEmpty(string) ? "" : string;
    }

    private int safeLength(String string) {
        // Returns 0 for null or empty, like emptyToBlank, so the offset arithmetic agrees with the
        // text actually appended.
        if (StringUtils.isEmpty(string)) {
            return 0;
        } else {
            return string.length();
        }
    }

    /**
     * Interface definition for a callback to be invoked when the expand or shrink button clicked.
     */
    public interface OnExpandListener {
        /**
         * Called when the expand button is clicked.
         *
         * @param view the TextView
         */
        void onExpand(ExpandableTextView view);

        /**
         * Called when the shrink button is clicked.
         *
         * @param view the TextView
         */
        void onShrink(ExpandableTextView view);

        /**
         * Receives the URL of a clicked link, taken from the full text when the link's start index
         * is found in hyperlinks.
         */
        void onTextLinkClick(String url);
    }



    /**
     * As an inner class it reads the view's current hyperlinks, listener and link color at click
     * and draw time.
     */
    public class InternalURLSpan extends ClickableSpan {

        private String url;
        private int position;

        public InternalURLSpan(String url, int position) {
            this.position = position;
            this.url = url;
        }

        @Override
        public void onClick(View widget) {

            for (int i = 0; i < hyperlinks.size(); i++) {
                Hyperlink hyperlink = hyperlinks.get(i);
                // Lookup by start index works because both the shortened and the expanded display
                // keep the original text's prefix at the same offsets; a match replaces the span's
                // own, possibly truncated, text.
                if (hyperlink.start == this.position) {
                    this.url = String.valueOf(hyperlink.text);
                }
            }

            if (expandListener != null) {
                expandListener.onTextLinkClick(url);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(linkColor);
        }
    }

    class Hyperlink {
        CharSequence text;
        InternalURLSpan span;
        int start;
        int end;
    }

    private class TouchableSpan extends ClickableSpan {
        private boolean hasBackground;

        @Override
        public void onClick(View widget) {
            // The listener runs after expandState has changed but before the text is rebuilt, so
            // getExpandState already reports the new state.
            switch (expandState) {
                case 0:
                    expandState = 1;
                    if (expandListener != null) {
                        expandListener.onExpand(ExpandableTextView.this);
                    }
                    break;

                case 1:
                    expandState = 0;
                    if (expandListener != null) {
                        expandListener.onShrink(ExpandableTextView.this);
                    }
                    break;

                default:
                    break;
            }
            refreshText();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            switch (expandState) {
                case 0:
                    ds.setColor(collapseTextColor);
                    // A background is drawn only when hasBackground is set; a bgColor of 0 draws
                    // none.
                    ds.bgColor = hasBackground ? collapseBgColor : 0;
                    break;
                case 1:
                    ds.setColor(linkColor);
                    ds.bgColor = hasBackground ? expandBgColor : 0;
                    break;
                default:
                    break;
            }
            // Removes the underline that ClickableSpan would otherwise draw under the toggle
            // label.
            ds.setUnderlineText(false);
        }
    }
}
