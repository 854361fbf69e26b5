/*
 * Creates a ViewModel by matching the requested class exactly against each initializer's class and
 * calling that initializer's function with the extras. If nothing matches, or the function returns
 * something that is not a ViewModel, create throws IllegalArgumentException.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.internal.Intrinsics;

/**
 * @see androidx.lifecycle.ViewModelProvider.Factory
 */
public final class ViewModelFactory implements ViewModelProvider.Factory {

    private final ViewModelInitializer[] initializers;

    public ViewModelFactory(ViewModelInitializer... initializers) {
        Intrinsics.checkNotNullParameter(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        Intrinsics.checkNotNullParameter(extras, "extras");

        T viewModel = null;

        // 以最后一个匹配的生产函数为准
        for (ViewModelInitializer initializer : initializers) {
            // Every initializer is visited, so a later match for the same class replaces an
            // earlier result, and a later match returning a non-ViewModel resets the result to
            // null.
            if (Intrinsics.areEqual(initializer.getClazz(), modelClass)) {
                Object obj = initializer.getInitializer().invoke(extras);

                viewModel = obj instanceof ViewModel ? (T) obj : null;
            }
        }

        if (viewModel == null) {
            // 要创建的 VM 必须通过 ViewModelFactory 的构造函数指定一个 VM 生产函数
            throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
        }

        return viewModel;
    }
}
