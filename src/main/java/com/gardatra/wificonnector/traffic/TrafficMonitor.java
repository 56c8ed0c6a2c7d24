/*
 * Reads cumulative byte counters for all interfaces and for mobile data, and reports how many
 * bytes moved since the last snapshot. One shared instance captures both baselines at class load,
 * and snapshotRxTx and snapshotMobile reset them independently.
 */
package com.gardatra.wificonnector.traffic;

import com.gardatra.util.TrafficStatsReader;

public class TrafficMonitor {
   private static TrafficMonitor INSTANCE = new TrafficMonitor();
   private long rxBase;
   private long txBase;
   private long mobileRxBase;
   private long mobileTxBase;

   private TrafficMonitor() {
      // The two snapshot calls below replace these -1 markers straight away.
      this.rxBase = -1L;
      this.txBase = -1L;
      this.mobileRxBase = -1L;
      this.mobileTxBase = -1L;
      this.snapshotRxTx();
      this.snapshotMobile();
   }

   public static TrafficMonitor getInstance() {
      return INSTANCE;
   }

   public long getRxBytes() {
      return TrafficStatsReader.getTotalRxBytes();
   }

   public long getTxBytes() {
      return TrafficStatsReader.getTotalTxBytes();
   }

   public long getMobileRxBytes() {
      return TrafficStatsReader.getMobileRxBytes();
   }

   public long getMobileTxBytes() {
      return TrafficStatsReader.getMobileTxBytes();
   }

   public long getRxDelta() {
      // Example: a baseline of 1000 and a counter now at 1500 give 500.
      return this.getRxBytes() - this.rxBase;
   }

   public long getTxDelta() {
      return this.getTxBytes() - this.txBase;
   }

   public long getMobileRxDelta() {
      return this.getMobileRxBytes() - this.mobileRxBase;
   }

   public long getMobileTxDelta() {
      return this.getMobileTxBytes() - this.mobileTxBase;
   }

   /**
    * Call this before a measured period; it leaves the mobile baselines untouched.
    */
   public void snapshotRxTx() {
      this.txBase = this.getTxBytes();
      this.rxBase = this.getRxBytes();
   }

   public void snapshotMobile() {
      this.mobileTxBase = this.getMobileTxBytes();
      this.mobileRxBase = this.getMobileRxBytes();
   }
}
