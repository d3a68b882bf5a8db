package ru.ixvevik.autofuel;

/**
 * Coordinate conversions for Yandex tiles, which use Mercator on the WGS84 ellipsoid
 * (not the spherical one of OSM and Google). Pixels are counted at zoom 23, the deepest the
 * tile sources offer, from the top-left corner of the world.
 */
public class YandexUtils {
    // WGS84 semi-major axis, m
    static final double R = 6378137.0;
    // WGS84 eccentricity
    static final double E = 0.0818191908426;
    static final int MAX_ZOOM = 23;
    // world width in pixels at MAX_ZOOM: 256 * 2^23
    static final double WORLD_PX = 256.0 * (1L << MAX_ZOOM);

    /**
     * {lon, lat} in degrees to {x, y} in metres.
     */
    public static double[] geoToMercator(double[] geo) {
        double lon = Math.toRadians(geo[0]);
        double phi = Math.toRadians(geo[1]);
        double esin = E * Math.sin(phi);
        double x = R * lon;
        double y = R * Math.log(Math.tan(Math.PI / 4 + phi / 2) * Math.pow((1 - esin) / (1 + esin), E / 2));
        return new double[]{x, y};
    }

    /**
     * {x, y} in metres to pixels at zoom 23, y counted from the top.
     */
    public static double[] mercatorToTiles(double[] merc) {
        double half = R * Math.PI;
        double px = (merc[0] + half) / (2 * half) * WORLD_PX;
        double py = (half - merc[1]) / (2 * half) * WORLD_PX;
        return new double[]{px, py};
    }

    /**
     * Pixels at zoom 23 to the numbers {x, y} of the tile holding them at the given zoom.
     * Points off the world give its edge tile.
     */
    public static long[] getTile(double[] tiles, int zoom) {
        long last = (1L << zoom) - 1;
        long x = ((long) Math.floor(tiles[0]) >> (MAX_ZOOM - zoom)) / 256;
        long y = ((long) Math.floor(tiles[1]) >> (MAX_ZOOM - zoom)) / 256;
        return new long[]{Math.max(0, Math.min(last, x)), Math.max(0, Math.min(last, y))};
    }

    /**
     * Tile numbers at the given zoom to the pixels at zoom 23 of the tile's top-left corner.
     */
    public static double[] ReGetTile(long[] tile, int zoom) {
        return new double[]{(tile[0] * 256) << (MAX_ZOOM - zoom),
                (tile[1] * 256) << (MAX_ZOOM - zoom)};
    }

    /**
     * Pixels at zoom 23 back to {x, y} in metres.
     */
    public static double[] tileToMercator(long[] px) {
        double half = R * Math.PI;
        double x = px[0] / WORLD_PX * 2 * half - half;
        double y = half - px[1] / WORLD_PX * 2 * half;
        return new double[]{x, y};
    }

    /**
     * {x, y} in metres back to {lon, lat} in degrees. The latitude has no closed form on the
     * ellipsoid, so it is refined until it settles.
     */
    public static double[] mercatorToGeo(double[] merc) {
        double lon = Math.toDegrees(merc[0] / R);
        double t = Math.exp(-merc[1] / R);
        double phi = Math.PI / 2 - 2 * Math.atan(t);
        for (int i = 0; i < 20; i++) {
            double esin = E * Math.sin(phi);
            double next = Math.PI / 2 - 2 * Math.atan(t * Math.pow((1 - esin) / (1 + esin), E / 2));
            boolean done = Math.abs(next - phi) < 1e-12;
            phi = next;
            if (done) break;
        }
        return new double[]{lon, Math.toDegrees(phi)};
    }
}
