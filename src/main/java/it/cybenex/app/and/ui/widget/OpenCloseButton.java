/*
 * Shows an open button as an ImageButton with a rotating overlay and a label, driven by a small
 * state machine. The public mark, start and show methods set the state, start or stop animations
 * and ask refreshView to redraw. View work is posted to the view's queue, and refreshView reads
 * the state only when its runnable runs, so the latest state set is what appears. Timed runnables
 * move the state on by themselves: Error turns to Searching after 2.2 s, Opening to Ready after 15
 * s, and Success to Ready after 1.2 s.
 */
package it.cybenex.app.and.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import it.cybenex.app.and.helper.VibrationHelper;
import it.cybenex.app.valtebex.and.R;

/**
 * Componente personalizzato che rappresenta un bottone
 * con un'immagine e delle scritte (sotto forma di label testuale).
 * Il bottone ha vari stati a seconda della situazione mostrata
 * da un'immagine ed una label (di cui personalizzabile la grandezza testo).
 * I vari stati che si possono assumere sono quelli
 * rappresentati dall'enumeratore <code>ButtonState</code>.
 * <br/>
 * Quando lo stato del bottone passa in alcuni adeguati stati (quale
 * <code>ButtonState.Opening</code>) si da vita ad un
 * <code>Animation</code> rappresentante per l'appunto che sta
 * avendo luogo un'apertura. L'animazione finisce da se qualche secondo dopo,
 * tuttavia e' possibile interromperla settando manualmente
 * un nuovo stato al bottone.
 *
 */
public class OpenCloseButton extends FrameLayout {

    /**
     * Rappresenta gli stati attraverso i quali puo' assumere
     * il bottone di apertura.
     *
     * @see it.cybenex.app.and.ui.widget.OpenCloseButton
     */
    public enum ButtonState {
        /**
         * Ricerca in corso, si chiede all'utente di avvicinarsi.
         */
        Searching,

        /**
         * L'utente puo' premere il pulsante per iniziare
         * l'apertura.
         */
        Ready,

        /**
         * Apertura in corso.
         */
        Opening,

        /**
         * Errore, l'utente puo' riprovare.
         */
        Error,

        /**
         * Apertura completata.
         * Lo stato e' temporaneo, dopo una breve animazione si
         * ritorna nello stato <code>ButtonState.Ready</code>.
         */
        Success
    }

    /**
     * Carries only animationTimeout; the state timeouts go through the view's own postDelayed and
     * removeCallbacks.
     */
    protected Handler handler;
    protected ButtonState state;
    protected TextView label;
    protected OnClickListener clickListener;
    protected ImageButton button;
    protected View overlay;
    protected boolean animating;
    protected AnimationSet overlayAnimation;
    protected Animation buttonFadeAnimation;
    protected Runnable animationTimeout;

    /**
     * Posted by showError. When it runs, any state except Opening becomes Searching, including
     * Ready or Success if those were set meanwhile.
     */
    protected Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (state != ButtonState.Opening) {
                state = ButtonState.Searching;
                refreshView();
            }
        }
    };
    /**
     * Posted by startOpening. If the state is still Opening after 15 s, the button returns to
     * Ready; otherwise it does nothing.
     */
    protected Runnable openingTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (state == ButtonState.Opening) {
                state = ButtonState.Ready;
                refreshView();
            }
        }
    };

    protected String retryText, pressText, getCloserText, openingText, successText;

    // =====================================================================
    // COSTRUTTORI
    // =====================================================================

    public OpenCloseButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    protected void init(Context context) {
        // The no-argument Handler constructor binds to the calling thread's Looper and throws if
        // that thread has none.
        handler = new Handler();
        // The delayed first refresh shows this state's text only if no other state is set within
        // 800 ms, since refreshView reads the state when it runs.
        state = ButtonState.Searching;
        ViewGroup v = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.open_close_button, null);
        addView(v);

        button = (ImageButton) v.findViewById(R.id.open_close_imagebutton);
        label = (TextView) v.findViewById(R.id.open_close_button_label);
        overlay = v.findViewById(R.id.overlay_imageview);

        retryText = context.getString(R.string.button_retry);
        pressText = context.getString(R.string.button_press);
        getCloserText = context.getString(R.string.button_get_closer);
        openingText = context.getString(R.string.button_opening);
        successText = "";

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during Opening are dropped, so the listener is not called again until the
                // state leaves Opening; otherwise the device vibrates before the listener runs.
                if (state != ButtonState.Opening) {
                    if (clickListener != null) {
                        VibrationHelper.vibrate(getContext());
                        clickListener.onClick(v);
                    }
                }
            }
        });

        // Delayed first refresh of the label and image
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        }, 800);

    }

    public boolean isOpening() {
        return state == ButtonState.Opening;
    }

    /**
     * Removes only the two state timeouts posted on this view; the success revert and
     * animationTimeout are left in place.
     */
    protected void cancelPendingCallbacks() {
        try {
            removeCallbacks(searchRunnable);
        } catch (Exception ex) {

        }
        try {
            removeCallbacks(openingTimeoutRunnable);
        } catch (Exception ex) {

        }
    }

    public void showError() {
        // Example: showError at 0 s shows btn_error with the retry text, and at 2.2 s
        // searchRunnable switches to Searching with the get-closer text, unless a startOpening
        // call in between has cancelled it.
        this.state = ButtonState.Error;
        stopAnimations();
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    VibrationHelper.vibratePattern(getContext());
                } catch (Exception e) {

                }
                refreshView();
            }
        });

        // Cancelling first leaves searchRunnable as the only state timeout pending, so an earlier
        // opening timeout cannot fire during the error.
        cancelPendingCallbacks();
        postDelayed(searchRunnable, 2200);
    }

    public void startOpening() {
        this.state = ButtonState.Opening;
        startOpeningAnimation();
        refreshView();

        // startOpening accepts any prior state, and this 15 s timeout replaces whatever state
        // timeout was pending.
        cancelPendingCallbacks();
        postDelayed(openingTimeoutRunnable, 15000);
    }

    public void markReady() {
        // Only a Searching button becomes Ready. In any other state the call is ignored; for
        // example, Error stays until searchRunnable runs.
        if (this.state == ButtonState.Searching) {
            this.state = ButtonState.Ready;
            stopAnimations();
            refreshView();
        }
    }

    public void markSearching() {
        // Only a Ready button goes back to Searching.
        if (this.state == ButtonState.Ready) {
            this.state = ButtonState.Searching;
            stopAnimations();
            refreshView();
        }
    }

    /**
     * Success has an empty label and lasts 1.2 s; the revert to Ready happens only if no other
     * state was set in between.
     */
    public void showSuccess() {
        this.state = ButtonState.Success;
        stopAnimations();

        post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The pivot is the button's centre, so a 120 by 80 px button gives px 60 and
                    // py 40. With no fillAfter, it returns to full size when the 400 ms end.
                    float px = button.getWidth() / 2F;
                    float py = button.getHeight() / 2F;

                    ScaleAnimation scal = new ScaleAnimation(1F, 1.1F, 1F, 1.1F, px, py);
                    scal.setDuration(400);
                    scal.setInterpolator(new OvershootInterpolator());
                    button.startAnimation(scal);

                    VibrationHelper.vibrate(getContext());
                } catch (Exception e) {

                }
            }
        });

        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == ButtonState.Success) {
                    state = ButtonState.Ready;
                    refreshView();
                }
            }
        }, 1200);
    }

    protected void startOpeningAnimation() {
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    animating = true;
                    overlay.setVisibility(VISIBLE);

                    // Passing true makes both children use the set's linear interpolator.
                    overlayAnimation = new AnimationSet(true);
                    overlayAnimation.setInterpolator(new LinearInterpolator());

                    Animation ov1 = new AlphaAnimation(0F, 1F);
                    ov1.setDuration(300);
                    overlayAnimation.addAnimation(ov1);

                    Animation ov2 = new RotateAnimation(0F, 360F, overlay.getWidth() / 2F, overlay.getHeight() / 2F);
                    ov2.setDuration(1000);
                    ov2.setRepeatCount(10);
                    overlayAnimation.addAnimation(ov2);

                    overlay.startAnimation(overlayAnimation);

                    buttonFadeAnimation = new AlphaAnimation(1F, 0.5F);
                    buttonFadeAnimation.setDuration(300);
                    // fillAfter keeps the button at half opacity after the fade, until another
                    // animation replaces it, such as the fade back in animationTimeout.
                    buttonFadeAnimation.setFillAfter(true);
                    button.startAnimation(buttonFadeAnimation);

                    // Created once and reused, because Handler.removeCallbacks removes only the
                    // same Runnable instance that was posted.
                    if (animationTimeout == null) {
                        animationTimeout = new Runnable() {
                            @Override
                            public void run() {
                                overlayAnimation.cancel();

                                Animation a3 = new AlphaAnimation(0.5F, 1F);
                                a3.setDuration(300);
                                button.startAnimation(a3);
                            }
                        };
                    }
                    // 6000 * 3 = 18 s, longer than both the 11 s rotation and the 15 s opening
                    // timeout. A timeout left from an earlier opening is removed first.
                    handler.removeCallbacks(animationTimeout);
                    handler.postDelayed(animationTimeout, 6000 * 3);
                } catch (Exception ex) {
                    // If any step throws, the rest of the setup is skipped and animating is
                    // cleared.
                    animating = false;
                }
            }
        });


    }

    protected void stopAnimations() {
        // Removed at once rather than in the posted block, so the timeout cannot run between this
        // call and that block.
        handler.removeCallbacks(animationTimeout);
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    animating = false;
                    // Before the first opening, both animations are null; cancel then throws, and
                    // the catch leaves the overlay's visibility unchanged.
                    overlayAnimation.cancel();
                    buttonFadeAnimation.cancel();
                    overlay.clearAnimation();
                    overlay.setVisibility(INVISIBLE);
                } catch (Exception ex) {
                    animating = false;
                }
            }
        });
    }

    /**
     * In base allo stato corrente del bottone, aggiorna la
     * label e la relativa immagine.
     */
    protected void refreshView() {
        // Each state maps to one image and one label. Only Error uses btn_error; for example,
        // Ready shows btn_normal with the press text.
        post(new Runnable() {
            @Override
            public void run() {
                if (state == ButtonState.Error) {
                    button.setImageResource(R.drawable.btn_error);
                    label.setText(retryText);
                }
                else if (state == ButtonState.Ready) {
                    button.setImageResource(R.drawable.btn_normal);
                    label.setText(pressText);
                }
                else if (state == ButtonState.Searching) {
                    button.setImageResource(R.drawable.btn_normal);
                    label.setText(getCloserText);
                }
                else if (state == ButtonState.Opening) {
                    button.setImageResource(R.drawable.btn_normal);
                    label.setText(openingText);
                }
                else if (state == ButtonState.Success) {
                    button.setImageResource(R.drawable.btn_normal);
                    label.setText(successText);
                }
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Stored rather than passed to super: taps come only from the inner ImageButton, through
        // the handler set in init.
        this.clickListener = listener;
    }

    public void setTextOpening(String textOpening) {
        // The text setters only store the string; the label changes on the next refreshView in
        // that state.
        this.openingText = textOpening;
    }

    public void setTextPress(String textPress) {
        this.pressText = textPress;
    }

    public void setTextRetry(String textRetry) {
        this.retryText = textRetry;
    }

    public void setTextSize(float textSize) {
        // Uses DIP units, unlike TextView.setTextSize(float), which takes SP, so this size does
        // not follow the user's font scale.
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

}
