package app.payment.core.popup;

/** Holds the popup screen it serves. */
public class PopupPresenter {
  public final PopupView view;

  public PopupPresenter(PopupView view) {
    this.view = view;
  }
}
