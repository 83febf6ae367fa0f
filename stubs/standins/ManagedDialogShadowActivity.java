/*
 * Corrects the host's managed-dialog behaviour: Robolectric's ShadowActivity calls onPrepareDialog
 * only when it first creates a dialog, where Android calls it each time the dialog is shown. This
 * shadow hands showDialog and dismissDialog to the framework's own code. Not part of the app;
 * robolectric.properties registers it for every run.
 */
package standins;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Activity.class)
public class ManagedDialogShadowActivity extends ShadowActivity {

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		return reflector(FrameworkActivity.class, realActivity).showDialog(id, args);
	}

	@Implementation
	@Override
	protected void dismissDialog(int id) {
		reflector(FrameworkActivity.class, realActivity).dismissDialog(id);
	}

	@ForType(Activity.class)
	interface FrameworkActivity {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);
	}
}
