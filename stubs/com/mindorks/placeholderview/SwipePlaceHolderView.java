// Stands in for PlaceHolderView's SwipePlaceHolderView (com.mindorks.android:placeholderview, not served here), as the
// app's fork has it (the undo target can be set). Cards are resolver objects annotated with @Layout, @View, @Resolve,
// @SwipeHead, @SwipeIn and @SwipeOut. The first displayViewCount cards are stacked; the top one follows the finger and
// leaves right (swipe in) or left (swipe out) once dragged past the swipe distance, else it springs back.
package com.mindorks.placeholderview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.Resolve;
import com.mindorks.placeholderview.annotations.swipe.SwipeHead;
import com.mindorks.placeholderview.annotations.swipe.SwipeIn;
import com.mindorks.placeholderview.annotations.swipe.SwipeOut;
import com.mindorks.placeholderview.listeners.ItemRemovedListener;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwipePlaceHolderView extends FrameLayout {
    int displayViewCount = 20;
    boolean undoEnabled;
    float widthSwipeDistFactor = 3f, heightSwipeDistFactor = 3f;
    SwipeDecor decor = new SwipeDecor();
    private final List<Object> resolvers = new ArrayList<>();
    private final Map<Object, View> views = new HashMap<>();
    private final List<ItemRemovedListener> removeListeners = new ArrayList<>();
    private final SwipeViewBuilder<SwipePlaceHolderView> builder = new SwipeViewBuilder<>(this);
    private boolean touchSwipe = true;
    private Object restoreResolverOnUndo, head;
    private float downX, downY;

    public SwipePlaceHolderView(Context context) {
        super(context);
    }

    public SwipePlaceHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeViewBuilder<SwipePlaceHolderView> getBuilder() {
        return builder;
    }

    public <T> SwipePlaceHolderView addView(T resolver) {
        resolvers.add(resolver);
        refresh();
        return this;
    }

    public void addItemRemoveListener(ItemRemovedListener listener) {
        removeListeners.add(listener);
    }

    public List<Object> getAllResolvers() {
        return new ArrayList<>(resolvers);
    }

    public Object getRestoreResolverOnUndo() {
        return restoreResolverOnUndo;
    }

    public void setRestoreResolverOnUndo(Object resolver) {
        restoreResolverOnUndo = resolver;
    }

    public void enableTouchSwipe() {
        touchSwipe = true;
    }

    public void disableTouchSwipe() {
        touchSwipe = false;
    }

    @Override
    public void removeAllViews() {
        resolvers.clear();
        views.clear();
        head = null;
        restoreResolverOnUndo = null;
        super.removeAllViews();
    }

    /** Swipes the top card away, as if dragged right (in) or left (out); its @SwipeIn or @SwipeOut runs once it is gone, then the remove listeners hear of it. */
    public void doSwipe(boolean isSwipeIn) {
        if (resolvers.isEmpty()) return;
        Object resolver = resolvers.remove(0);
        View card = views.remove(resolver);
        if (undoEnabled) restoreResolverOnUndo = resolver;
        float width = Math.max(getWidth(), 1);
        card.animate().translationX(isSwipeIn ? 2 * width : -2 * width)
                .rotation(isSwipeIn ? decor.swipeRotationAngle : -decor.swipeRotationAngle)
                .setDuration(decor.swipeAnimTime).withEndAction(() -> {
                    removeView(card);
                    invoke(resolver, isSwipeIn ? SwipeIn.class : SwipeOut.class);
                    for (ItemRemovedListener listener : new ArrayList<>(removeListeners)) listener.onItemRemoved(resolvers.size());
                }).start();
        refresh();
    }

    /** Puts the last swiped card back on top. */
    public void undoLastSwipe() {
        if (restoreResolverOnUndo == null) return;
        resolvers.add(0, restoreResolverOnUndo);
        restoreResolverOnUndo = null;
        refresh();
    }

    /** Attaches the first displayViewCount cards, each below the ones before it, and detaches the rest. */
    void refresh() {
        for (int i = 0; i < resolvers.size(); i++) {
            Object resolver = resolvers.get(i);
            View card = views.get(resolver);
            if (i >= displayViewCount) {
                if (card != null) super.removeView(card);
                continue;
            }
            if (card == null) {
                card = createCard(resolver);
                views.put(resolver, card);
            }
            if (card.getParent() == null) {
                if (i == 0) super.addView(card);
                else super.addView(card, indexOfChild(views.get(resolvers.get(i - 1))));
            }
            float scale = 1f - i * decor.relativeScale;
            card.setScaleX(scale);
            card.setScaleY(scale);
        }
        Object top = resolvers.isEmpty() ? null : resolvers.get(0);
        if (top != null && top != head) invoke(top, SwipeHead.class);
        head = top;
    }

    private View createCard(Object resolver) {
        FrameLayout card = new FrameLayout(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(resolver.getClass().getAnnotation(Layout.class).value(), card, true);
        for (int layoutId : new int[]{decor.swipeInMsgLayoutId, decor.swipeOutMsgLayoutId}) {
            if (layoutId == 0) continue;
            View msg = inflater.inflate(layoutId, card, false);
            msg.setTag(layoutId);
            msg.setAlpha(0f);
            card.addView(msg);
        }
        LayoutParams params = new LayoutParams(decor.viewWidth > 0 ? decor.viewWidth : LayoutParams.MATCH_PARENT,
                decor.viewHeight > 0 ? decor.viewHeight : LayoutParams.MATCH_PARENT, decor.viewGravity);
        card.setLayoutParams(params);
        try {
            for (Class<?> type = resolver.getClass(); type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    com.mindorks.placeholderview.annotations.View bind = field.getAnnotation(com.mindorks.placeholderview.annotations.View.class);
                    if (bind == null) continue;
                    field.setAccessible(true);
                    field.set(resolver, card.findViewById(bind.value()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        invoke(resolver, Resolve.class);
        return card;
    }

    private static void invoke(Object resolver, Class<? extends Annotation> annotation) {
        try {
            for (Class<?> type = resolver.getClass(); type != Object.class; type = type.getSuperclass()) {
                for (Method method : type.getDeclaredMethods()) {
                    if (!method.isAnnotationPresent(annotation)) continue;
                    method.setAccessible(true);
                    method.invoke(resolver);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private View topCard() {
        return resolvers.isEmpty() ? null : views.get(resolvers.get(0));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!touchSwipe || topCard() == null) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
            return false;
        }
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        return event.getActionMasked() == MotionEvent.ACTION_MOVE
                && (Math.abs(event.getRawX() - downX) > slop || Math.abs(event.getRawY() - downY) > slop);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View card = topCard();
        if (!touchSwipe || card == null) return false;
        float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float change = Math.max(-decor.swipeMaxChangeAngle, Math.min(decor.swipeMaxChangeAngle, dx / Math.max(getWidth(), 1)));
                card.setTranslationX(dx);
                card.setTranslationY(dy);
                card.setRotation(decor.swipeRotationAngle * change);
                showMessage(card, decor.swipeInMsgLayoutId, dx > 0 ? change : 0);
                showMessage(card, decor.swipeOutMsgLayoutId, dx < 0 ? -change : 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (Math.abs(dx) > getWidth() / widthSwipeDistFactor || Math.abs(dy) > getHeight() / heightSwipeDistFactor) {
                    doSwipe(dx > 0);
                } else {
                    showMessage(card, decor.swipeInMsgLayoutId, 0);
                    showMessage(card, decor.swipeOutMsgLayoutId, 0);
                    card.animate().translationX(0).translationY(0).rotation(0).setDuration(decor.swipeAnimTime).start();
                }
                return true;
        }
        return false;
    }

    private static void showMessage(View card, int layoutId, float alpha) {
        View msg = layoutId == 0 ? null : card.findViewWithTag(layoutId);
        if (msg != null) msg.setAlpha(Math.min(1f, alpha * 4));
    }
}
