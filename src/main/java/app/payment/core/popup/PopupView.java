package app.payment.core.popup;

/** The screen a PopupPresenter serves: PopupActivity. */
public interface PopupView {
}
