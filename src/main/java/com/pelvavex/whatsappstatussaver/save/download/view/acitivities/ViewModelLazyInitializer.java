/*
 * Supplies the MainActivity view model on demand. invoke gets the Koin instance tied to the given
 * component, takes its root scope and returns the object registered for MainActivityViewModel,
 * passing the stored qualifier and parameters through. Construction only keeps references, so the
 * lookup waits until the lazy delegate first calls invoke.
 */
package com.pelvavex.whatsappstatussaver.save.download.view.acitivities;

import android.content.ComponentCallbacks;

import com.pelvavex.whatsappstatussaver.save.download.viewmodels.MainActivityViewModel;

import org.koin.android.ext.android.ComponentCallbackExtKt;
import org.koin.core.qualifier.Qualifier;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class ViewModelLazyInitializer extends Lambda implements Function0 {
    final ComponentCallbacks componentCallbacks;
    /**
     * MainActivity passes null for both qualifier and parameters, so the unqualified binding is
     * resolved with no parameters.
     */
    final Qualifier qualifier;
    final Function0 parameters;

    public ViewModelLazyInitializer(ComponentCallbacks componentCallbacks, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.componentCallbacks = componentCallbacks;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object invoke() {
        return ComponentCallbackExtKt.getKoin(componentCallbacks).getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(MainActivityViewModel.class), qualifier, parameters);
    }
}
