/*
 * Declares an empty DialogFragment subclass that adds no behavior of its own.
 */
package pl.quanenex.kubus.gry2.application;

import android.support.v4.app.DialogFragment;

public class LoadingAlert extends DialogFragment {
}
