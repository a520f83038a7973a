/*
 * Shows the compass direction to the Kaaba as a rotated needle and a degree label. On each resume
 * it reads the last known location (GPS first, then network), works out the great-circle bearing
 * from there, and registers for heading updates, using the rotation vector sensor or else the
 * accelerometer and magnetic field pair. Each sensor update recomputes the azimuth and turns the
 * needle by bearing minus heading. The bearing, the heading and the sensor arrays are fields
 * shared by these callbacks. Without location permission or a cached fix, the label shows a
 * message instead and the needle stays where it is.
 */
package com.veldenex.islamicishtehar.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.veldenex.islamicishtehar.R;

/*
 * Qibla compass: the needle points from the device's last known location to the Kaaba,
 * turned against the device's heading (azimuth) from the rotation vector sensor,
 * or from the accelerometer and magnetic field sensors when there is none.
 * */
public class QiblaDirectionFragment extends Fragment implements SensorEventListener {

    /**
     * Kaaba position in decimal degrees, used as the fixed target of the bearing.
     */
    private static final double KAABA_LATITUDE = 21.4225;
    private static final double KAABA_LONGITUDE = 39.8262;
    /**
     * Lets onRequestPermissionsResult tell this fragment's location request apart from others.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 3;

    private ImageView iv_needle;
    private TextView tv_qiblaDegree;

    private SensorManager sensorManager;
    private Sensor rotationSensor, accelerometerSensor, magneticSensor;
    /**
     * Latest accelerometer and magnetic readings, used only on the fallback path; both have to be
     * present before a rotation matrix can be built.
     */
    private float[] gravity, geomagnetic;
    private final float[] rotationMatrix = new float[9];
    private final float[] orientation = new float[3];

    /**
     * Null while no location is known; rotateNeedle does nothing until it is set.
     */
    private Double qiblaBearing = null;
    /**
     * Device azimuth in degrees from north, 0..360; stays 0 until the first sensor reading, so the
     * needle first points relative to north.
     */
    private float heading = 0f;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qibla_direction, container, false);
        initializeViews(view);
        return view;
    }

    private void initializeViews(View view) {
        iv_needle = view.findViewById(R.id.iv_needle);
        tv_qiblaDegree = view.findViewById(R.id.tv_qiblaDegree);

        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // The accelerometer and magnetic sensors are looked up only when there is no rotation
        // vector sensor; onResume reads this to choose which listeners to register.
        if (rotationSensor == null) {
            accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            tv_qiblaDegree.setText(getString(R.string.contentQiblaPermission));
            // Fine and coarse location are requested together; the answer arrives in
            // onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The location is read again on every resume, so a permission or fix gained while away is
        // picked up.
        showQiblaDirection();
        if (rotationSensor != null) {
            sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_UI);
        } else if (accelerometerSensor != null && magneticSensor != null) {
            sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes every sensor this fragment registered, whichever path onResume used.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            // Runs whether the request was granted or denied; showQiblaDirection checks the
            // permission again to choose its message.
            showQiblaDirection();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // bearing from the last known location, or a message without one
    private void showQiblaDirection() {
        Location location = getLastKnownLocation();
        if (location == null) {
            qiblaBearing = null;
            // With no location, the message tells a missing permission apart from a missing fix.
            boolean permitted = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            tv_qiblaDegree.setText(getString(permitted ? R.string.contentQiblaNoLocation : R.string.contentQiblaPermission));
            return;
        }
        qiblaBearing = getQiblaBearing(location.getLatitude(), location.getLongitude());
        // Rounding can reach 360, which the modulo turns into 0; for example a bearing of 359.7
        // shows as 0.
        tv_qiblaDegree.setText(getString(R.string.lblQiblaDegree, (int) Math.round(qiblaBearing) % 360));
        rotateNeedle();
    }

    private Location getLastKnownLocation() {
        // Without fine location permission no lookup is tried and the result is null.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return null;
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            // GPS is tried first and the network provider only when GPS has no cached fix; both
            // can be null, and no new fix is requested.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null)
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return location;
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    // great-circle initial bearing to the Kaaba, degrees clockwise from north (0..360)
    private double getQiblaBearing(double latitude, double longitude) {
        // Standard initial-bearing formula; example: from latitude 0 at the Kaaba's own longitude,
        // deltaLambda is 0, so theta = atan2(0, positive) = 0, meaning due north.
        double phi1 = Math.toRadians(latitude);
        double phi2 = Math.toRadians(KAABA_LATITUDE);
        double deltaLambda = Math.toRadians(KAABA_LONGITUDE - longitude);
        double theta = Math.atan2(Math.sin(deltaLambda) * Math.cos(phi2),
                Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(deltaLambda));
        // atan2 gives -180..180 degrees; adding 360 and taking modulo 360 moves it into 0..360, so
        // -45 becomes 315.
        return (Math.toDegrees(theta) + 360) % 360;
    }

    private void rotateNeedle() {
        // Example: bearing 290 with heading 270 rotates the needle 20 degrees clockwise.
        if (qiblaBearing != null)
            iv_needle.setRotation((float) (qiblaBearing - heading));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        boolean hasOrientation = false;
        // A rotation vector event gives the full orientation on its own; the fallback needs one
        // reading from each of two sensors.
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
            hasOrientation = true;
        } else {
            // The values are cloned because the sensor framework may reuse the event's array.
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
                gravity = event.values.clone();
            else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
                geomagnetic = event.values.clone();
            // getRotationMatrix can return false, for example when the gravity reading is too
            // weak, and the heading then keeps its last value.
            if (gravity != null && geomagnetic != null)
                hasOrientation = SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
        }
        if (hasOrientation) {
            SensorManager.getOrientation(rotationMatrix, orientation);
            // Azimuth arrives in radians from -pi to pi; for example -90 degrees becomes 270.
            heading = (float) ((Math.toDegrees(orientation[0]) + 360) % 360);
            rotateNeedle();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
