/*
 * Checks that a saved-state owner set on a parent view through ViewTreeSavedState is what the
 * AndroidX lookup returns for a child view. This holds only if ViewTreeSavedState.set stores the
 * owner where ViewTreeSavedStateRegistryOwner.get looks.
 */
package H;

import static org.junit.Assert.assertSame;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.ViewTreeSavedStateRegistryOwner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SavedStateOwnerTest {

    @Test
    public void ownerSetOnAViewIsFoundFromItsChildren() {
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        // Forwards both registry getters and the lifecycle to the activity, so the owner is a
        // working one; assertSame then compares identity only.
        SavedStateRegistryProvider owner = new SavedStateRegistryProvider() {
            @Override
            public SavedStateRegistry savedStateRegistry() {
                return activity.getSavedStateRegistry();
            }

            @Override
            public SavedStateRegistry getSavedStateRegistry() {
                return savedStateRegistry();
            }

            @Override
            public Lifecycle getLifecycle() {
                return activity.getLifecycle();
            }
        };
        FrameLayout parent = new FrameLayout(activity);
        TextView child = new TextView(activity);
        parent.addView(child);

        // Set only on the parent; the child has no owner of its own, so the lookup must climb to
        // the parent to find this one.
        ViewTreeSavedState.set(parent, owner);

        assertSame(owner, ViewTreeSavedStateRegistryOwner.get(child));
    }
}
