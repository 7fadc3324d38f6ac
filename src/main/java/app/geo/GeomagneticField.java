/*
 * Computes the north and east components of the Earth's magnetic field at a geodetic position and
 * time, from spherical harmonic coefficient tables up to degree 12. computeField converts the
 * position to a geocentric radius, latitude and longitude, and builds a LegendreTable for the
 * colatitude. It then moves each coefficient linearly from its base value by its per-year rate and
 * sums the series into north, east and radial parts. The static Schmidt factors scale every term,
 * and each call overwrites the public result fields.
 */
package app.geo;

import java.util.GregorianCalendar;

/**
 * Estimate magnetic field of the earth at given location and time.
 * <p>
 * The spherical harmonic coefficients and their yearly changes are included here as lookup tables.
 */
public final class GeomagneticField {

    public float radius;  // distance from the center of earth; spherical Earth coordinate in [km]
    public float geocentricLatitude;  // latitude computed as if the Earth were a sphere, [rad], positive is north
    public float longitudeRad; // geographic longitude converted into [rad]

    public float north;      // magnetic field in the north direction [nT]
    public float east;       // magnetic field in the east direction [nT]

    /**
     * Rows are indexed by degree n and columns by order m, so row n holds n + 1 values; row 0 is
     * never read because the summation starts at n = 1. The other three tables use the same
     * layout.
     */
    public static final float[][] gnmBase = new float[][]{
            new float[]{0},
            new float[]{-29404.5f, -1450.7f},
            new float[]{-2500.0f, 2982.0f, 1676.8f},
            new float[]{1363.9f, -2381.0f, 1236.2f, 525.7f},
            new float[]{903.1f, 809.4f, 86.2f, -309.4f, 47.9f},
            new float[]{-234.4f, 363.1f, 187.8f, -140.7f, -151.2f, 13.7f},
            new float[]{65.9f, 65.6f, 73.0f, -121.5f, -36.2f, 13.5f, -64.7f},
            new float[]{80.6f, -76.8f, -8.3f, 56.5f, 15.8f, 6.4f, -7.2f, 9.8f},
            new float[]{23.6f, 9.8f, -17.5f, -0.4f, -21.1f, 15.3f, 13.7f, -16.5f, -0.3f},
            new float[]{5.0f, 8.2f, 2.9f, -1.4f, -1.1f, -13.3f, 1.1f, 8.9f, -9.3f, -11.9f},
            new float[]{-1.9f, -6.2f, -0.1f, 1.7f, -0.9f, 0.6f, -0.9f, 1.9f, 1.4f, -2.4f, -3.9f},
            new float[]{3.0f, -1.4f, -2.5f, 2.4f, -0.9f, 0.3f, -0.7f, -0.1f, 1.4f, -0.6f, 0.2f, 3.1f},
            new float[]{-2.0f, -0.1f, 0.5f, 1.3f, -1.2f, 0.7f, 0.3f, 0.5f, -0.2f, -0.5f, 0.1f, -1.1f, -0.3f},
    };

    public static final float[][] hnmBase = new float[][]{
            new float[]{0.0f},
            new float[]{0.0f, 4652.9f},
            new float[]{0.0f, -2991.6f, -734.8f},
            new float[]{0.0f, -82.2f, 241.8f, -542.9f},
            new float[]{0.0f, 282.0f, -158.4f, 199.8f, -350.1f},
            new float[]{0.0f, 47.7f, 208.4f, -121.3f, 32.2f, 99.1f},
            new float[]{0.0f, -19.1f, 25.0f, 52.7f, -64.4f, 9.0f, 68.1f},
            new float[]{0.0f, -51.4f, -16.8f, 2.3f, 23.5f, -2.2f, -27.2f, -1.9f},
            new float[]{0.0f, 8.4f, -15.3f, 12.8f, -11.8f, 14.9f, 3.6f, -6.9f, 2.8f},
            new float[]{0.0f, -23.3f, 11.1f, 9.8f, -5.1f, -6.2f, 7.8f, 0.4f, -1.5f, 9.7f},
            new float[]{0.0f, 3.4f, -0.2f, 3.5f, 4.8f, -8.6f, -0.1f, -4.2f, -3.4f, -0.1f, -8.8f},
            new float[]{0.0f, 0.0f, 2.6f, -0.5f, -0.4f, 0.6f, -0.2f, -1.7f, -1.6f, -3.0f, -2.0f, -2.6f},
            new float[]{0.0f, -1.2f, 0.5f, 1.3f, -1.8f, 0.1f, 0.7f, -0.1f, 0.6f, 0.2f, -0.9f, 0.0f, 0.5f},
    };

    /**
     * Per-year rates added in computeField: after 1.5 years, gnm[1][0] becomes -29404.5 + 6.7 ×
     * 1.5 = -29394.45.
     */
    public static final float[][] gnmDot = new float[][]{
            new float[]{0},
            new float[]{6.7f, 7.7f},
            new float[]{-11.5f, -7.1f, -2.2f},
            new float[]{2.8f, -6.2f, 3.4f, -12.2f},
            new float[]{-1.1f, -1.6f, -6.0f, 5.4f, -5.5f},
            new float[]{-0.3f, 0.6f, -0.7f, 0.1f, 1.2f, 1.0f},
            new float[]{-0.6f, -0.4f, 0.5f, 1.4f, -1.4f, 0.0f, 0.8f},
            new float[]{-0.1f, -0.3f, -0.1f, 0.7f, 0.2f, -0.5f, -0.8f, 1.0f},
            new float[]{-0.1f, 0.1f, -0.1f, 0.5f, -0.1f, 0.4f, 0.5f, 0.0f, 0.4f},
            new float[]{-0.1f, -0.2f, 0.0f, 0.4f, -0.3f, 0.0f, 0.3f, 0.0f, 0.0f, -0.4f},
            new float[]{0, 0, 0, 0.2f, -0.1f, -0.2f, 0, -0.1f, -0.2f, -0.1f, 0},
            new float[]{0, -0.1f, 0, 0, 0, -0.1f, 0, 0, -0.1f, -0.1f, -0.1f, -0.1f},
            new float[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -0.1f},
    };

    public static final float[][] hnmDot = new float[][]{
            new float[]{0},
            new float[]{0, -25.1f},
            new float[]{0, -30.2f, -23.9f},
            new float[]{0, 5.7f, -1.0f, 1.1f},
            new float[]{0, 0.2f, 6.9f, 3.7f, -5.6f},
            new float[]{0, 0.1f, 2.5f, -0.9f, 3.0f, 0.5f},
            new float[]{0, 0.1f, -1.8f, -1.4f, 0.9f, 0.1f, 1.0f},
            new float[]{0, 0.5f, 0.6f, -0.7f, -0.2f, -1.2f, 0.2f, 0.3f},
            new float[]{0, -0.3f, 0.7f, -0.2f, 0.5f, -0.3f, -0.5f, 0.4f, 0.1f},
            new float[]{0, -0.3f, 0.2f, -0.4f, 0.4f, 0.1f, 0, -0.2f, 0.5f, 0.2f},
            new float[]{0, 0, 0.1f, -0.3f, 0.1f, -0.2f, 0.1f, 0, -0.1f, 0.2f, 0},
            new float[]{0, 0, 0.1f, 0, 0.2f, 0, 0, 0.1f, 0, -0.1f, 0, 0},
            new float[]{0, 0, 0, -0.1f, 0.1f, 0, 0, 0, 0.1f, 0, 0, 0, -0.1f},
    };

    /**
     * Built once at class load with maxN = gnmBase.length = 13, so it has rows 0 to 13, one more
     * than the summation reads.
     */
    public static final float[][] schmidtFactors = _calculateSchmidtNormalizationFactor(gnmBase.length);

    /**
     * The three-argument GregorianCalendar constructor uses the device's default time zone, so
     * this millisecond value depends on the zone setting.
     */
    public static final long epochMillis = new GregorianCalendar(2020,1,1).getTimeInMillis();

    /**
     * The Constructor
     *
     * @param latitude  The latitude at which you want to calculate the magnetic field. (geodetic) converted into the standard spherical coordinate later
     * @param longitude The longitude at which you want to calculate the magnetic field.
     * @param altitudeMeters The distance from the coordinate origin at which you want to calculate the magnetic field, (0 at the ellipsoid)
     * @param timeMillis Milliseconds from January 1,1970 in UTC time, to the time at which you want to calculate the magnetic field.
     */
    public GeomagneticField(float latitude, float longitude, float altitudeMeters, long timeMillis) {
        computeField(latitude, longitude, altitudeMeters, timeMillis);
    }

    /**
     * Writes radius, geocentricLatitude, longitudeRad, north and east from a geodetic latitude and
     * longitude in degrees, an altitude in meters above the ellipsoid and an epoch time in
     * milliseconds; the same object can be recomputed for a new position or time.
     */
    @SuppressWarnings("ConstantConditions")
    public final void computeField(final float latitudeDeg, float longitudeDeg, float altitudeMeters, long timeMillis) {

        final float a2 = 4.0680636E07F; // semi-major axis [km]^2
        final float b2 = 4.04083E07F; // semi-minor axis [km]^2
        final float a4 = 1.6549141E15F; // a2 squared
        final float b4 = 1.6328307E15F; // b2 squared

        // keep away from the poles, where the cosine of the latitude is zero
        final float latitude = Math.min(89.99999f, Math.max(-89.99999f, latitudeDeg));
        // The ellipsoid constants are in km or km², so the altitude is converted before it is
        // mixed with them.
        final float altitudeKm = altitudeMeters / 1000.0f;
        final double toRadiansTmp = Math.toRadians(latitude);
        final float cosLat = (float) Math.cos(toRadiansTmp);
        final float sinLat = (float) Math.sin(toRadiansTmp);
        // rcSq = a²cos²φ + b²sin²φ, which is a2 at the equator and approaches b2 toward the poles.
        final float rcSq = sinLat * b2 * sinLat + cosLat * a2 * cosLat;
        final float rc = (float) Math.sqrt(rcSq);
        final float rcAlt = rc * altitudeKm;
        // tan of the geocentric latitude is tanφ · (b2 + rc·h) / (a2 + rc·h); at h = 0 this is
        // tanφ scaled by b2/a2, pulling it slightly toward the equator, so the two latitudes agree
        // only at the equator.
        geocentricLatitude = (float) Math.atan(
                (b2 + rcAlt)
                        * (sinLat / cosLat)
                        / (rcAlt + a2)
        );
        longitudeRad = (float) Math.toRadians(longitudeDeg);

        // The ellipsoid surface distance term plus 2·h·rc + h²; with h = 0 only the first term
        // remains.
        radius = (float) Math.sqrt(
                (b4 * sinLat * sinLat + a4 * cosLat * cosLat)
                        / rcSq
                        + (altitudeKm * 2.0f * rc + altitudeKm * altitudeKm)
        );

        // Legendre table also includes the first derivatives of the associated legendre functions.
        final LegendreTable legendreTable =
                new LegendreTable((float) (Math.PI / 2.0 - geocentricLatitude));

        // Powers of 6371.2 / radius from 0 to 14; the summation reads index n + 2 with n up to 12,
        // which is why there are 15 entries.
        final float[] relRadPower = new float[15];
        relRadPower[0] = 1;
        relRadPower[1] = 6371.2f / radius;
        for (int i = 2; i < relRadPower.length; i++) {
            relRadPower[i] = relRadPower[i - 1] * relRadPower[1];
        }

        // sinML[m] and cosML[m] hold sin(mλ) and cos(mλ) for m from 0 to 12, the highest order the
        // summation uses.
        final float[] sinML = new float[13];
        final float[] cosML = new float[13];
        sinML[0] = 0.0f;
        cosML[0] = 1.0f;
        sinML[1] = (float) Math.sin(longitudeRad);
        cosML[1] = (float) Math.cos(longitudeRad);
        // Angle addition builds each multiple from two smaller ones already filled in; for i = 5,
        // m = 2 and n = 3, so sin(5λ) = sin(3λ)cos(2λ) + cos(3λ)sin(2λ).
        for (int i = 2; i < 13; ++i) {
            int m = i >> 1;
            int n = i - m;
            sinML[i] = sinML[n] * cosML[m] + cosML[n] * sinML[m];
            cosML[i] = cosML[n] * cosML[m] - sinML[n] * sinML[m];
        }

        // atan keeps the geocentric latitude strictly inside ±90 degrees, so this cosine is
        // positive and the division is defined.
        float inverseCosLatitude = 1 / (float) Math.cos(geocentricLatitude);

        float gnm;
        float hnm;
        float dgnm;
        float dhnm;

        // Years since epochMillis, counting 31536000000 ms (365 days of 86400000 ms) as one year;
        // earlier times give a negative value and move the coefficients backward along the same
        // rates.
        float epochsSinceDate = (timeMillis - epochMillis) / 31536000000.0f;
        float inverseRelativeRadiusPower;
        float temperature;
        float temperatureDerivative;
        float radialComponent;
        float privateIntermediateDerivative;

        temperatureDerivative = 0;
        temperature = 0;
        radialComponent = 0;

        // Degrees 1 to 12 with orders 0 to n, which stays inside every table row since row n has n
        // + 1 entries.
        for (int n = 1; n < 13; n++) {
            for (int m = 0; m <= n; m++) {
                gnm = gnmBase[n][m];
                dgnm = gnmDot[n][m];
                gnm = dgnm * epochsSinceDate + gnm;
                hnm = hnmBase[n][m];
                dhnm = hnmDot[n][m];
                hnm = dhnm * epochsSinceDate + hnm;

                // (6371.2 / radius)^(n + 2), the distance falloff shared by all three sums.
                inverseRelativeRadiusPower = relRadPower[n + 2];
                privateIntermediateDerivative = hnm * sinML[m] + gnm * cosML[m];
                // The north-direction sum uses the Legendre derivative with respect to colatitude.
                temperature = privateIntermediateDerivative
                        * inverseRelativeRadiusPower
                        * legendreTable.legendreDerivative[n][m]
                        * schmidtFactors[n][m]
                        + temperature;
                // The factor m makes every m = 0 term add nothing to the east sum, and
                // inverseCosLatitude divides by the cosine of the geocentric latitude.
                temperatureDerivative = (gnm * sinML[m] - hnm * cosML[m])
                        * (m * inverseRelativeRadiusPower)
                        * legendreTable.legendre[n][m]
                        * schmidtFactors[n][m]
                        * inverseCosLatitude
                        + temperatureDerivative;
                // The radial sum carries the factor -(n + 1) and is used only to tilt the north
                // value below.
                radialComponent -= (n + 1)
                        * inverseRelativeRadiusPower
                        * privateIntermediateDerivative
                        * legendreTable.legendre[n][m]
                        * schmidtFactors[n][m];
            }
        }

        // psi is the angle between the geodetic and geocentric latitudes; rotating the radial and
        // north sums by it expresses north in the caller's geodetic frame, and at the equator psi
        // is 0, so north equals temperature alone.
        double psi = Math.toRadians(latitude) - geocentricLatitude;
        north = (float) (radialComponent * Math.sin(psi) + temperature * Math.cos(psi));
        // East is perpendicular to both latitude directions, so the rotation leaves it unchanged.
        east = temperatureDerivative;
        Math.sin(psi);
        Math.cos(psi);
    }

    /**
     * Column 0 follows factors[n][0] = factors[n-1][0]·(2n-1)/n, giving 1, 1.5, 2.5 for n = 1, 2,
     * 3; each further column multiplies the previous one by sqrt((n-m+1)·k/(n+m)) with k = 2 only
     * when m = 1, so factors[2][1] = 1.5·sqrt(4/3) ≈ 1.732.
     */
    private static float[][] _calculateSchmidtNormalizationFactor(int maxN) {
        final float[][] factors = new float[maxN + 1][];
        factors[0] = new float[]{1};
        for (int n = 1; n <= maxN; n++) {
            factors[n] = new float[n + 1];
            factors[n][0] = factors[n - 1][0] * (n * 2 - 1) / n;
            for (int m = 1; m <= n; m++) {
                factors[n][m] =
                        factors[n][m - 1] *
                                (float) Math.sqrt((float) ((n - m + 1) * (m == 1 ? 2 : 1)) / (n + m));
            }
        }
        return factors;
    }

    /**
     * Rows have n + 1 entries and are filled in increasing n, because each recurrence reads only
     * rows n − 1 and n − 2.
     */
    public static final class LegendreTable {
        public final float[][] legendre;
        public final float[][] legendreDerivative;

        /// Compute the associated Legendre functions up to degree 12
        /// together with their first order derivatives.
        /// Note that the supplied colatitude is in _radians_.
        public LegendreTable(float colatitude) {
            // θ is the colatitude, π/2 minus the geocentric latitude, so sin θ equals the cosine
            // of that latitude.
            final float cosColatitude = (float) Math.cos(colatitude);
            final float sinColatitude = (float) Math.sin(colatitude);
            legendre = new float[12 + 1][];
            legendreDerivative = new float[12 + 1][];
            legendre[0] = new float[]{1};
            legendreDerivative[0] = new float[]{0};

            for (int n = 1; n <= 12; n++) {
                legendre[n] = new float[n + 1];
                legendreDerivative[n] = new float[n + 1];
                for (int m = 0; m <= n; m++) {
                    // Diagonal: P(n,n) = sin θ · P(n−1,n−1), and its derivative follows from the
                    // product rule.
                    if (n == m) {
                        legendre[n][m] =
                                sinColatitude *
                                        legendre[n - 1][m - 1];
                        legendreDerivative[n][m] =
                                cosColatitude * legendre[n - 1][m - 1] +
                                        sinColatitude *
                                                legendreDerivative[n - 1][m - 1];
                    }
                    else if (n == 1 || m == n - 1) {
                        // Row n − 2 has no entry at m = n − 1, and for n = 1 there is no row −1,
                        // so these cases use only the previous row: P(n,m) = cos θ · P(n−1,m).
                        legendre[n][m] =
                                cosColatitude * legendre[n - 1][m];
                        legendreDerivative[n][m] =
                                -sinColatitude * legendre[n - 1][m] +
                                        cosColatitude *
                                                legendreDerivative[n - 1][m];
                    }
                    else {
                        // The numerator is cast to float before dividing; for n = 2, m = 0, k =
                        // 1/3, giving P(2,0) = cos²θ − 1/3.
                        float k = (float) ((n - 1) * (n - 1) - m * m) / (((n << 1) - 3) * ((n << 1) - 1));
                        legendre[n][m] =
                                cosColatitude * legendre[n - 1][m] -
                                        k * legendre[n - 2][m];
                        legendreDerivative[n][m] =
                                -sinColatitude * legendre[n - 1][m] +
                                        cosColatitude *
                                                legendreDerivative[n - 1][m] -
                                        k *
                                                legendreDerivative[n - 2][m];
                    }
                }
            }
        }
    }
}
