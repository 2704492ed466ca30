/*
 * Holds a result, its message and a nested version with a list of ids. getTrustedFacetIDs hands
 * back that ids list, and the two toString methods nest, so printing the outer object also prints
 * the inner one.
 */
package com.cyvotec.naonpasslib.fido.gson.response;

import java.io.Serializable;
import java.util.List;

public class ResponseFacetIDs extends BaseResponse implements Serializable {
    public String result;
    public String resultMsg;
    public TrustedFacet trustedFacets;

    public ResponseFacetIDs() {
    }

    class TrustedFacet implements Serializable {
        public String version;
        public List<String> ids;

        public TrustedFacet() {
        }

        @Override
        public String toString() {
            return "TrustedFacet{" +
                    "version='" + version + '\'' +
                    ", ids=" + ids +
                    '}';
        }
    }

    /**
     * Returns the nested list itself rather than a copy; if trustedFacets is null this throws
     * NullPointerException.
     */
    public List<String> getTrustedFacetIDs() {
        return trustedFacets.ids;
    }

    @Override
    public String toString() {
        return "FacetIDs{" +
                "result='" + result + '\'' +
                ", resultMsg='" + resultMsg + '\'' +
                ", trustedFacets=" + trustedFacets +
                '}';
    }
}
