package action;

import actions.BaseClickAction;

/** A step that the interstitial gate (BaseActivity.runOnUiThreadAction) lets through, in run. */
public abstract class PendingAction extends BaseClickAction {

    public abstract void run();

    @Override
    public void execute() {
        run();
    }
}
