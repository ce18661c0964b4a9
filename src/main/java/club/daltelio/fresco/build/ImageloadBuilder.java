/*
 * Accumulates image-display settings through chained setters, each storing one value and returning
 * the builder. A subclass implements display to apply these fields to the stored FrescoImageView
 * and start the load. Nothing is validated until display runs.
 */
package club.daltelio.fresco.build;

import android.graphics.Point;

import club.daltelio.fresco.view.FrescoImageView;

import com.facebook.imagepipeline.request.Postprocessor;

/**
 * The self-type T lets chained calls keep the subclass type; each setter performs an unchecked
 * cast of this to T.
 */
public abstract class ImageloadBuilder<T extends ImageloadBuilder> {

    protected Postprocessor postprocessor;
    protected int cornerRadius;
    /**
     * Stays null unless setSize is called, and a null size makes display skip resizing.
     */
    protected Point size;
    protected String uri;
    protected FrescoImageView view;
    /**
     * Defaults to -1 and is passed to the view's load method unchanged when setPlaceholder is not
     * called.
     */
    protected int placeholder = -1;
    protected boolean useNewLoader;
    protected boolean circle;
    /**
     * Defaults to true; no setter in this class changes it.
     */
    protected boolean animate = true;

    public T setUseNewLoader(boolean useNewLoader) {
        this.useNewLoader = useNewLoader;
        return (T) this;
    }

    public T setSize(Point size) {
        this.size = size;
        return (T) this;
    }

    public T setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        return (T) this;
    }

    public T setUri(String uri) {
        this.uri = uri;
        return (T) this;
    }

    public T setCircle(boolean circle) {
        this.circle = circle;
        return (T) this;
    }

    public T setPlaceholder(int placeholder) {
        this.placeholder = placeholder;
        return (T) this;
    }

    public T setView(FrescoImageView view) {
        this.view = view;
        return (T) this;
    }

    public abstract void display();
}
