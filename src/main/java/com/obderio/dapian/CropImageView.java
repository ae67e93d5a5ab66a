/*
 * Draws CropHighlight overlays above a zoomable image and turns touches into selecting, moving and
 * resizing those highlights. Each highlight carries its own matrix, and postTranslate, zoomTo and
 * onLayout keep that matrix in step with the image matrix so the overlays stay on the same image
 * pixels. The view casts its context to CropImage and shares state through it: cropStarted blocks
 * touches, multiSelect picks the touch mode, and cropHighlight receives the committed selection.
 * Finishing a move or a selection zooms the chosen highlight to fit and pans it back into the
 * view.
 */
package com.obderio.dapian;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

class CropImageView extends ImageViewTouchBase {
    /**
     * The list holds only CropHighlight objects, filled from outside this class. Drawing, hit
     * tests and matrix syncing run in list order.
     */
    ArrayList highlights = new ArrayList();
    CropHighlight activeHighlight = null;
    float lastX, lastY;
    /**
     * The edge code that hitTest returned on touch-down, passed unchanged to move on each later
     * ACTION_MOVE.
     */
    int hitHandle;
	private Context context;

    public CropImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * First marks every highlight unselected. The scan then stops at the first highlight the touch
     * hits, and later ones are not examined.
     */
    private void updateSelection(final MotionEvent event) {
        int i = 0;
        for (int j = 0; j < highlights.size(); j++) {
            final CropHighlight hr = (CropHighlight) highlights.get(j);
            hr.selected = false;
            hr.update();
        }
        while (i < highlights.size()) {
            final CropHighlight hr = (CropHighlight) highlights.get(i);
            // A hit test result of 1 means the touch missed this highlight
            if(hr.hitTest(event.getX(), event.getY()) == 1) {
                i++;
                continue;
            }
            if(!hr.selected) {
                hr.selected = true;
                hr.update();
            }
            break;
        }
        invalidate();
    }

    /**
     * Finds the pan that brings the highlight's screen rectangle back inside the view bounds. A
     * shortfall on the left or top takes priority over an overflow on the right or bottom. For
     * example, a left edge 20 pixels past viewLeft gives deltaX 20. If the left edge is inside but
     * the right edge is 30 past viewRight, deltaX is -30.
     */
    private void moveIntoBounds(final CropHighlight highlight) {
        final Rect rectF = highlight.rect;
        int deltaX = Math.max(0, viewLeft - rectF.left);
        final int deltaX2 = Math.min(0, viewRight - rectF.right);

        int deltaY = Math.max(0, viewTop - rectF.top);
        final int deltaY2 = Math.min(0, viewBottom - rectF.bottom);

        if(deltaX == 0) deltaX = deltaX2;
        if(deltaY == 0) deltaY = deltaY2;

        if(deltaX != 0 || deltaY != 0)
            panBy(deltaX, deltaY);
    }

    private void zoomToFit(final CropHighlight highlight) {
        final Rect rect = highlight.rect;

        final float width = rect.width();
        final float height = rect.height();

        final float thisWidth = getWidth();
        final float thisHeight = getHeight();

        // Aims for the highlight to fill 60% of the view along its tighter axis. For example, a
        // 500x200 highlight in a 1000x800 view gives 1.2 and 2.4, so the zoom is 1.2 times the
        // current scale, and the result is never below 1.
        float z1 = thisWidth / width * .6f;
        float z2 = thisHeight / height * .6f;

        float zoom = Math.min(z1, z2);

        zoom = zoom * getScale();
        zoom = Math.max(1, zoom);
        // Zooms only when the target scale differs by more than 10%, around the highlight's center
        // mapped to screen coordinates. A 1.0-to-1.2 change qualifies at about 17%.
        if(Math.abs(zoom - getScale()) / zoom > .1) {
            final float[] coordinates = new float[] { highlight.bounds.centerX(), highlight.bounds.centerY() };
            getImageMatrix().mapPoints(coordinates);
            zoomAround(zoom, coordinates[0], coordinates[1]);
        }
        moveIntoBounds(highlight);
    }

    @Override
    protected final void postTranslate(final float deltaX, final float deltaY) {
        // A pure pan moves each highlight by the same delta. zoomTo copies the whole image matrix
        // instead, because the scale changes as well.
        super.postTranslate(deltaX, deltaY);
        for(int i = 0; i < highlights.size(); i++) {
            final CropHighlight highlight = (CropHighlight) highlights.get(i);
            highlight.matrix.postTranslate(deltaX, deltaY);
            highlight.update();
        }
    }

    @Override
    protected final void zoomTo(final float scale, final float centerX, final float centerY) {
        super.zoomTo(scale, centerX, centerY);
        for(CropHighlight highlight : (ArrayList<CropHighlight>) highlights) {
            highlight.matrix.set(getImageMatrix());
            highlight.update();
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        for(int i = 0; i < highlights.size(); i++) {
            final CropHighlight hr = (CropHighlight) highlights.get(i);
            hr.draw(canvas);
        }
    }

    @Override
    protected void onLayout(final boolean b, final int i, final int i2, final int i3, final int i4) {
        super.onLayout(b, i, i2, i3, i4);
        // Syncing is skipped until a bitmap is shown. Selected highlights are also zoomed to fit
        // after layout.
        if (displayedBitmap.getBitmap() != null) {
            for(CropHighlight highlight : (ArrayList<CropHighlight>) highlights) {
                highlight.matrix.set(getImageMatrix());
                highlight.update();
                if(highlight.selected) zoomToFit(highlight);
            }
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Requires the hosting context to be a CropImage. Once a crop has started, returning false
        // leaves events unconsumed.
        final CropImage cropImage = (CropImage)context;
        if(cropImage.cropStarted) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(cropImage.multiSelect) {
                    updateSelection(event);
                }
                else {
                    for(int i = 0; i < highlights.size(); i++) {
                        final CropHighlight hr = (CropHighlight) highlights.get(i);
                        final int edge = hr.hitTest(event.getX(), event.getY());
                        // The first highlight whose hit test is not a miss becomes the active one,
                        // and later highlights are not tested.
                        if(edge != 1) {
                            hitHandle = edge;
                            activeHighlight = hr;
                            lastX = event.getX();
                            lastY = event.getY();
                            activeHighlight.setMode(HighlightMode.Grow);
                            break;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(cropImage.multiSelect) {
                    updateSelection(event);
                }
                else if (activeHighlight != null) {
                    // Moves by the distance since the last event, then records the new position,
                    // so each step is incremental.
                    activeHighlight.move(hitHandle, event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    moveIntoBounds(activeHighlight);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The first selected highlight becomes the crop highlight and all the others are
                // locked. The mode then leaves multi-select, and the method returns before the
                // centering step below.
                if(cropImage.multiSelect) {
                    for(int i = 0; i < highlights.size(); i++) {
                        final CropHighlight highlight = (CropHighlight)highlights.get(i);
                        if(highlight.selected) {
                            cropImage.cropHighlight = highlight;
                            for(int j = 0; j < highlights.size(); j++) {
                                if(j != i) ((CropHighlight)highlights.get(j)).locked = true;
                            }
                            zoomToFit(highlight);
                            ((CropImage)context).multiSelect = false;
                            return true;
                        }
                    }
                }
                else if(activeHighlight != null) {
                    zoomToFit(activeHighlight);
                    activeHighlight.setMode(HighlightMode.Grow);
                }
                // Cleared so that moves do nothing until a new touch-down hits a highlight.
                activeHighlight = null;
                break;
        }

        // Recenters the image after any move at scale 1 and after every touch-up, except the
        // multi-select commit above.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (getScale() == 1f) {
                    center();
                }
                break;
            case MotionEvent.ACTION_UP:
                center();
                break;
        }
        return true;
    }
    
}
