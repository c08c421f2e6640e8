// Stand-in for the maker's utility library (com.lb.library): an Animator listener with empty
// methods, i.e. the platform's AnimatorListenerAdapter.
package com.lb.library;

import android.animation.AnimatorListenerAdapter;

public abstract class SimpleAnimatorListener extends AnimatorListenerAdapter {
}
