// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol), which no reachable registry serves: the watch's ECG sensor.
// It builds one synthetic recording (P-QRS-T beats at a heart rate picked per run, breathing that shifts the rhythm and the
// QRS height, baseline wander and noise) and measures the summary back from the samples alone.
package com.veepoo.protocol;

import com.veepoo.protocol.model.datas.EcgDetectResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

final class EcgRecording {
    static final int FREQUENCY = 256;
    static final int DURATION = 30;
    private static final double COUNTS_PER_MV = 1000;

    final int[] samples = new int[FREQUENCY * DURATION];

    EcgRecording(Random random) {
        double rr0 = 60.0 / (58 + random.nextInt(40));
        double breathHz = (10 + random.nextInt(9)) / 60.0;
        double phase = random.nextDouble() * 2 * Math.PI;
        double[] mv = new double[samples.length];
        for (double r = 0.2 + random.nextDouble() * rr0; r < DURATION; ) {
            double breath = Math.sin(2 * Math.PI * breathHz * r + phase);
            double rr = rr0 * (1 + 0.05 * breath + 0.02 * random.nextGaussian());
            double qt = 0.40 * Math.sqrt(rr);
            double height = 1 + 0.12 * breath;
            bump(mv, r - 0.16, 0.12, 0.022);
            bump(mv, r - 0.035, -0.10 * height, 0.008);
            bump(mv, r, 1.1 * height, 0.010);
            bump(mv, r + 0.035, -0.25 * height, 0.009);
            bump(mv, r - 0.05 + qt - 0.086, 0.30, 0.040);
            r += rr;
        }
        for (int i = 0; i < samples.length; i++) {
            double t = i / (double) FREQUENCY;
            double v = mv[i] + 0.02 * Math.sin(2 * Math.PI * breathHz * t + phase) + 0.008 * random.nextGaussian();
            samples[i] = (int) Math.round(v * COUNTS_PER_MV);
        }
    }

    private static void bump(double[] mv, double centre, double amplitude, double sigma) {
        int from = Math.max(0, (int) ((centre - 4 * sigma) * FREQUENCY));
        int to = Math.min(mv.length - 1, (int) ((centre + 4 * sigma) * FREQUENCY));
        for (int i = from; i <= to; i++) {
            double z = (i / (double) FREQUENCY - centre) / sigma;
            mv[i] += amplitude * Math.exp(-0.5 * z * z);
        }
    }

    EcgDetectResult measure() {
        List<Integer> peaks = findRPeaks();
        int beats = peaks.size();
        if (beats < 5) {
            return new EcgDetectResult(false, 0, 0, 0, 0, FREQUENCY, FREQUENCY, DURATION, 0, 100);
        }
        double span = (peaks.get(beats - 1) - peaks.get(0)) / (double) FREQUENCY;
        int aveHeart = (int) Math.round((beats - 1) * 60 / span);

        double[] rr = new double[beats - 1];
        for (int k = 0; k < rr.length; k++) {
            rr[k] = (peaks.get(k + 1) - peaks.get(k)) * 1000.0 / FREQUENCY;
        }
        int aveHrv = (int) Math.round(deviation(rr));

        // Baseline of each beat from its PR segment; R height and QT are measured against it.
        int prFrom = Math.round(0.09f * FREQUENCY);
        int prTo = Math.round(0.06f * FREQUENCY);
        double[] base = new double[beats];
        for (int k = 0; k < beats; k++) {
            int p = peaks.get(k);
            base[k] = p - prFrom < 0 ? samples[p] : mean(p - prFrom, p - prTo);
        }
        List<Double> heights = new ArrayList<Double>();
        List<Double> heightTimes = new ArrayList<Double>();
        double qtSum = 0;
        int qtCount = 0;
        for (int k = 0; k < beats - 1; k++) {
            int p = peaks.get(k);
            if (p - prFrom < 0) {
                continue;
            }
            heights.add(samples[p] - base[k]);
            heightTimes.add(p / (double) FREQUENCY);

            int q = p;
            for (int i = p - prTo; i < p; i++) {
                if (samples[i] < samples[q]) {
                    q = i;
                }
            }
            int onset = q;
            while (onset > p - prFrom && base[k] - samples[onset] > 0.2 * (base[k] - samples[q])) {
                onset--;
            }
            int next = peaks.get(k + 1);
            int tPeak = p + FREQUENCY / 10;
            int tLimit = p + (int) (0.6 * (next - p));
            for (int i = tPeak; i < tLimit; i++) {
                if (samples[i] > samples[tPeak]) {
                    tPeak = i;
                }
            }
            int end = tPeak;
            while (end < tLimit) {
                double b = base[k] + (base[k + 1] - base[k]) * (end - p) / (double) (next - p);
                if (samples[end] - b <= 0.1 * (samples[tPeak] - b)) {
                    break;
                }
                end++;
            }
            qtSum += (end - onset) * 1000.0 / FREQUENCY;
            qtCount++;
        }
        int aveQT = qtCount == 0 ? 0 : (int) Math.round(qtSum / qtCount);
        return new EcgDetectResult(true, aveHeart, aveQT, aveHrv, breathsPerMinute(heights, heightTimes),
                FREQUENCY, FREQUENCY, DURATION, 1, 100);
    }

    /** R peaks: local maxima above half way from the mean to the maximum, at least 250 ms apart. */
    private List<Integer> findRPeaks() {
        double mean = mean(0, samples.length);
        int max = Integer.MIN_VALUE;
        for (int s : samples) {
            max = Math.max(max, s);
        }
        double threshold = mean + 0.5 * (max - mean);
        int half = FREQUENCY / 10;
        List<Integer> peaks = new ArrayList<Integer>();
        for (int i = 0; i < samples.length; i++) {
            if (samples[i] <= threshold) {
                continue;
            }
            boolean top = true;
            for (int j = Math.max(0, i - half); j < Math.min(samples.length, i + half) && top; j++) {
                top = samples[j] <= samples[i];
            }
            if (top) {
                peaks.add(i);
                i += FREQUENCY / 4;
            }
        }
        return peaks;
    }

    /** Breathing changes the R height; one breath is one upward swing of the height through its mean. */
    private static int breathsPerMinute(List<Double> heights, List<Double> times) {
        double[] h = new double[heights.size()];
        for (int i = 0; i < h.length; i++) {
            h[i] = heights.get(i);
        }
        double avg = 0;
        for (double v : h) {
            avg += v / h.length;
        }
        double band = 0.5 * deviation(h);
        boolean low = false;
        int swings = 0;
        double first = 0;
        double last = 0;
        for (int i = 0; i < h.length; i++) {
            if (h[i] < avg - band) {
                low = true;
            } else if (low && h[i] > avg + band) {
                low = false;
                if (swings == 0) {
                    first = times.get(i);
                }
                last = times.get(i);
                swings++;
            }
        }
        return swings < 2 ? 0 : (int) Math.round((swings - 1) * 60 / (last - first));
    }

    private double mean(int from, int to) {
        double sum = 0;
        for (int i = from; i < to; i++) {
            sum += samples[i];
        }
        return sum / (to - from);
    }

    private static double deviation(double[] values) {
        double avg = 0;
        for (double v : values) {
            avg += v / values.length;
        }
        double sq = 0;
        for (double v : values) {
            sq += (v - avg) * (v - avg) / values.length;
        }
        return Math.sqrt(sq);
    }
}
