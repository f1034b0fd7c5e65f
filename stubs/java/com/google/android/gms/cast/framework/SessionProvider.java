/*
 * Stand-in for the Cast framework's SessionProvider: a provider of sessions of another kind than
 * Cast. None is offered here; the type names what OptionsProvider may add.
 */
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
