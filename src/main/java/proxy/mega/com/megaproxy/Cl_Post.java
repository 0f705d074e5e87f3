package proxy.mega.com.megaproxy;

/**
 * Plain holder shared by both loaders. ApiService fills the proxy fields, and PromoService fills
 * bol1, bol2, im and lin. Fields a loader doesn't set keep their defaults: null, or 0 for
 * DateProxy.
 */
public class Cl_Post {


    private int DateProxy;

    private String IpProxy;

    private String IdProxy;

    private String PortProxy;

    private String Secret;

    /**
     * Boxed, so null until set. set.showPromo unboxes bol2.
     */
    private Boolean bol1;

    private Boolean bol2;

    private String im;

    private String lin;

    public String getIpProxy() {
        return IpProxy;
    }
    public void setIpProxy(String ipProxy) {
        IpProxy = ipProxy;
    }

    public String getPortProxy() {
        return PortProxy;
    }
    public void setPortProxy(String portProxy) {
        PortProxy = portProxy;
    }

    public String getSecret() {
        return Secret;
    }
    public void setSecret(String secret) {
        Secret = secret;
    }

    public String getIdProxy() {
        return IdProxy;
    }
    public void setIdProxy(String idProxy) { IdProxy = idProxy; }

    public int getDateProxy() {
        return DateProxy;
    }
    public void setDateProxy(int dateProxy) {
        DateProxy = dateProxy;
    }

    public String getIm() {
        return im;
    }
    public void setIm(String image) {
        im = image;
    }

    public Boolean getBol1() {
        return bol1;
    }
    public void setBol1(Boolean bool1) {
        bol1 = bool1;
    }

    public Boolean getBol2() {
        return bol2;
    }
    public void setBol2(Boolean bool2) {
        bol2 = bool2;
    }

    public String getLin() {
        return lin;
    }
    public void setLin(String link) {
        lin = link;
    }
}
