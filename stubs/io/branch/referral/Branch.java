package io.branch.referral;

/** Stands in for the Branch SDK (not served): only the link callback the app uses. */
public class Branch {

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }
}
