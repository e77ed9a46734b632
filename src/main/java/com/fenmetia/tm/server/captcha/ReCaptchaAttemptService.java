/*
 * Counts failed captcha attempts per key in a Guava LoadingCache whose entries expire four hours
 * after their last write. A failure increments the key's count, a success drops the entry, and
 * isBlocked reports whether the count has reached the limit; unseen keys load as zero.
 */
package com.fenmetia.tm.server.captcha;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Service;

@Service("reCaptchaAttemptService")
public class ReCaptchaAttemptService {

    /**
     * The check is ">=", so the fourth recorded failure already blocks the key.
     */
    private final int MAX_ATTEMPT = 4;

    private LoadingCache<String, Integer> attemptsCache;

    public ReCaptchaAttemptService() {
        super();
        attemptsCache = CacheBuilder.newBuilder().
          expireAfterWrite(4, TimeUnit.HOURS).build(new CacheLoader<String, Integer>() {
            @Override
            public Integer load(String key) {
                return 0;
            }
        });
    }

    public void reCaptchaSucceeded(String key) {
        attemptsCache.invalidate(key);
    }

    /**
     * Synchronized so that two failures for the same key cannot both read the same count and lose
     * an increment between getUnchecked and put.
     */
    public synchronized void reCaptchaFailed(String key) {
        int attempts = attemptsCache.getUnchecked(key);
        attempts++;
        attemptsCache.put(key, attempts);
    }

    public boolean isBlocked(String key) {
        return attemptsCache.getUnchecked(key) >= MAX_ATTEMPT;
    }
}
