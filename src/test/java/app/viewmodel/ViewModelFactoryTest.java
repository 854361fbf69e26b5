/*
 * Checks that a ViewModelFactory built from one ViewModelInitializer creates the registered
 * NamedModel class from the creation extras handed to ViewModelProvider. It also checks that the
 * factory rejects a class it has no initializer for. Each test builds its own provider, so extras,
 * factory and store are fresh on every call.
 */
package app.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ViewModelFactoryTest {
    /**
     * The same key object stores the name in the extras and reads it back in the initializer.
     */
    private static final CreationExtras.Key<String> NAME = new CreationExtras.Key<String>() {
    };

    public static class NamedModel extends ViewModel {
        final String name;

        NamedModel(String name) {
            this.name = name;
        }
    }

    public static class OtherModel extends ViewModel {
    }

    private ViewModelProvider provider() {
        MutableExtras extras = new MutableExtras();
        extras.set(NAME, "history");
        ViewModelFactory factory = new ViewModelFactory(new ViewModelInitializer(NamedModel.class,
                e -> new NamedModel(((CreationExtras) e).get(NAME))));
        // A new ViewModelStore per provider means no model cached by an earlier get can be
        // returned.
        return new ViewModelProvider(new ViewModelStore(), factory, extras);
    }

    @Test
    public void createsARegisteredModelFromTheExtras() {
        assertEquals("history", provider().get(NamedModel.class).name);
    }

    @Test
    public void refusesAClassWithNoInitializer() {
        assertThrows(IllegalArgumentException.class, () -> provider().get(OtherModel.class));
    }
}
