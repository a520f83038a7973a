/*
 * A Robolectric test of the drawer's Qibla compass. It adds a rotation-vector sensor to the shadow
 * sensor manager, opens the compass without location permission, grants it, and expects a
 * no-location message until a last known GPS fix exists. With a fix and a simulated 30° heading it
 * compares the needle's rotation and the degree label with a bearing computed here by
 * greatCircleBearing, then checks that returning to Home unregisters the sensor listener.
 * openCompass selects the drawer item and asserts the compass screen is showing.
 */
package com.veldenex.islamicishtehar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.veldenex.islamicishtehar.activity.HomeActivity;
import com.veldenex.islamicishtehar.fragment.QiblaDirectionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Arrays;


/** Job 16: the drawer's Qibla compass, from the device's location and heading. */
@RunWith(RobolectricTestRunner.class)
public class QiblaTest extends StandInCase {

    @Test
    public void compassAsksForLocationThenPointsToKaabaAgainstHeadingAndReleasesSensors() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // Adding a rotation-vector sensor gives the compass a sensor to register on; the manager
        // has none by default.
        Sensor rotationVector = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        sensors.addSensor(rotationVector);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        HomeActivity home = TestScreens.launchHome();

        // no permission yet: the compass asks for it; granted, but no location known: it says so
        openCompass(home);
        assertEquals(home.getString(R.string.contentQiblaPermission), TestScreens.text(home.findViewById(R.id.tv_qiblaDegree)));
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Permissions are granted on the application and then the result callback is called with
        // every entry granted, as the system would after the dialog.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        TestScreens.settle();
        // Permission alone is not enough: with no last known location the label reports that none
        // is available.
        assertEquals(home.getString(R.string.contentQiblaNoLocation), TestScreens.text(home.findViewById(R.id.tv_qiblaDegree)));

        // Mumbai, the device facing 30°
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(19.0760);
        location.setLongitude(72.8777);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // Opening the compass again after the location is set creates a screen that can use the
        // fix and register for the sensor.
        Fragment compass = openCompass(home);
        assertTrue(sensors.hasListener((QiblaDirectionFragment) compass, rotationVector));

        // a device lying flat, turned clockwise from north by the heading
        double half = Math.toRadians(30) / 2;
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(rotationVector).setValues(new float[]{0f, 0f, (float) -Math.sin(half), (float) Math.cos(half)})
                .setTimestamp(1).build());

        // For these points the formula gives about 280.1°, roughly west-north-west; the test only
        // requires 279 to 281.
        double bearing = greatCircleBearing(19.0760, 72.8777, 21.4225, 39.8262);
        assertEquals(280, bearing, 1);
        float needle = home.findViewById(R.id.iv_needle).getRotation();
        // The needle shows the bearing relative to the device: about 280.1 − 30 = 250.1, within
        // 0.05°.
        assertEquals(bearing - 30, needle, 0.05);
        // The label uses the bearing rounded to whole degrees, wrapped by % 360 so that 359.6
        // would read 0 and not 360.
        assertEquals(home.getString(R.string.lblQiblaDegree, Math.round(bearing) % 360), TestScreens.text(home.findViewById(R.id.tv_qiblaDegree)));

        // leaving the compass for Home releases the sensor
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_home));
        TestScreens.settle();
        // Without a sensor argument this checks that no sensor at all still has the fragment as a
        // listener.
        assertFalse(sensors.hasListener((QiblaDirectionFragment) compass));
    }

    /** The drawer's compass item; returns the screen it shows. */
    private static Fragment openCompass(HomeActivity home) {
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        home.onNavigationItemSelected(menu.findItem(R.id.nav_compass));
        TestScreens.settle();
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // The fragment is the assertion message, so a failure shows which screen was shown
        // instead.
        assertTrue(String.valueOf(shown), shown instanceof QiblaDirectionFragment);
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_needle).getVisibility());
        return shown;
    }

    /** Initial bearing of the great circle from (lat1, lon1) to (lat2, lon2), degrees clockwise from north. */
    private static double greatCircleBearing(double lat1, double lon1, double lat2, double lon2) {
        // Angles are converted to radians; dl is the east-west difference, negative when the
        // target lies west, as here (39.8262 − 72.8777 ≈ −33.05°).
        double f1 = Math.toRadians(lat1), f2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dl) * Math.cos(f2);
        // y and x are the east and north parts of the initial direction; for Mumbai to Mecca y ≈
        // −0.508 and x ≈ 0.090.
        double x = Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl);
        // atan2 gives −180 to 180 degrees; adding 360 and taking % 360 maps this to 0 to 360, so
        // −79.9 becomes 280.1.
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }
}
