/*
 * Immutable value behind CaptivePortalDetector.Result, created by Result.create, with equality
 * based on the code, the detect URL and the redirect URL.
 */
package com.gardatra.wificonnector.portal;

final class ResultValue extends CaptivePortalDetector.Result {
   private final int responseCode;
   private final String detectUrl;
   private final String redirectUrl;

   ResultValue(int responseCode, String detectUrl, String redirectUrl) {
      this.responseCode = responseCode;
      this.detectUrl = detectUrl;
      this.redirectUrl = redirectUrl;
   }

   @Override
   public int getResponseCode() {
      return this.responseCode;
   }

   @Override
   public String getDetectUrl() {
      return this.detectUrl;
   }

   @Override
   public String getRedirectUrl() {
      return this.redirectUrl;
   }

   @Override
   public String toString() {
      return "Result{responseCode=" + this.responseCode + ", detectUrl=" + this.detectUrl + ", redirectUrl=" + this.redirectUrl + "}";
   }

   @Override
   public boolean equals(Object other) {
      if(other == this) {
         return true;
      } else if(other instanceof CaptivePortalDetector.Result) {
         CaptivePortalDetector.Result result = (CaptivePortalDetector.Result)other;
         return this.responseCode == result.getResponseCode() && (this.detectUrl == null?result.getDetectUrl() == null:this.detectUrl.equals(result.getDetectUrl())) && (this.redirectUrl == null?result.getRedirectUrl() == null:this.redirectUrl.equals(result.getRedirectUrl()));
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      // Folds the three fields with the 1000003 multiplier and uses 0 for a null URL, so equal
      // values give equal hashes.
      return ((this.responseCode ^ 1000003) * 1000003 ^ (this.detectUrl == null?0:this.detectUrl.hashCode())) * 1000003 ^ (this.redirectUrl != null?this.redirectUrl.hashCode():0);
   }
}
