// Stands in for the unserved ironSource SDK: an SDK error.
package com.ironsource.sdk.g;

public class e_2 {
}
