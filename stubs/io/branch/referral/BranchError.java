package io.branch.referral;

/** Stands in for the Branch SDK's error (not served). */
public class BranchError {
}
