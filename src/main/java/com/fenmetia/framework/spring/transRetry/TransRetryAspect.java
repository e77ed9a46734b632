/*
 * Around advice for @Transactional methods that re-runs a whole transaction when it fails with a
 * transient data access error other than a query timeout. The outermost advised call on a thread,
 * the boundary, registers the thread ID in a shared map. Nested advised calls only mark that entry
 * and rethrow, so only the boundary sleeps and repeats the work. setRetryPolicy sets the retry
 * count and the delay window, which bound the loop through canRetry and genDelayMs. A single
 * instance is created when the class initializes and is served through aspectOf.
 */
package com.fenmetia.framework.spring.transRetry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.DeclarePrecedence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.QueryTimeoutException;
import org.springframework.dao.TransientDataAccessException;
import org.springframework.transaction.UnexpectedRollbackException;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Precedence puts this advice ahead of the transaction aspect, so this advice wraps the
 * transaction advice and each repeated proceed() goes through the transaction advice again.
 */
@Aspect
@DeclarePrecedence("com.fenmetia.framework.spring.transRetry.TransRetryAspect, org.springframework.transaction.aspectj.AbstractTransactionAspect, *")
public class TransRetryAspect {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Defaults allow 6 retries, which is 7 attempts in all, spaced 500 to 1500 ms apart. A
     * negative count means no limit and 0 turns retrying off.
     */
    private long maxRetryCnt = 6, maxRetryDelayMs = 1500, minRetryDelayMs = 500; // milliseconds;
    /**
     * A present key means a boundary call is running on that thread. A true value means a nested
     * call saw a retryable failure in the current attempt. The boundary removes its entry, so a
     * pooled thread does not keep a stale key that would make its next call look nested.
     */
    private Map<Long, Boolean> threadId2ShouldTransRetry = new ConcurrentHashMap<>(); // 考慮Thread Pool!

    /**
     * Synchronized so two callers cannot interleave their three field writes. The count is not
     * checked, so any negative value stands for unlimited.
     */
    protected synchronized void setRetryPolicy(long maxRetryCnt, long maxRetryDelayMs, long minRetryDelayMs) {
        String logPrefix = String.format("setRetryPolicy(maxRetryCnt=%s, maxRetryDelayMs=%s, minRetryDelayMs=%s)",
                maxRetryCnt, maxRetryDelayMs, minRetryDelayMs);
        if (maxRetryDelayMs < 0 || minRetryDelayMs < 0) {
            throw new IllegalArgumentException(
                    logPrefix + ": Maximum retrying delay and minimum retrying delay must both not be less than 0!");
        } else if (maxRetryDelayMs < minRetryDelayMs) {
            throw new IllegalArgumentException(
                    logPrefix + ": Maximum retrying delay must not be less than minimum retrying delay!");
        }
        this.maxRetryCnt = maxRetryCnt;
        this.maxRetryDelayMs = maxRetryDelayMs;
        this.minRetryDelayMs = minRetryDelayMs;
    }

    /**
     * Callers pass a count that is already incremented. With maxRetryCnt 6, retryCnt 1 to 6 give
     * true and 7 gives false.
     */
    protected boolean canRetry(long retryCnt) {
        if (maxRetryCnt < 0)
            return true; // 不設上限，幾乎無窮;

        if (maxRetryCnt == 0)
            return false; // 不重試;

        if (maxRetryCnt - retryCnt >= 0)
            return true;

        return false;
    }

    // 為了減少瞬時的Race Conditions來提高重試的成功率，
    // 採用隨機毫秒數來產生互不相同的時間作為重試間隔。
    protected long genDelayMs() {
        try {
            // The upper bound of nextLong is exclusive, hence the +1: with 500 and 1500, any value
            // from 500 to 1500 inclusive can come back.
            return maxRetryDelayMs == minRetryDelayMs ? maxRetryDelayMs // 極少發生;
                    : ThreadLocalRandom.current().nextLong(minRetryDelayMs, maxRetryDelayMs + 1);
        } catch (IllegalArgumentException e) {
            // nextLong throws when the origin is not below the bound. The 1000 ms fallback keeps
            // the retry loop going instead of failing it.
            logger.warn(String.format("genDelayMs(): Illegal arguments: minRetryDelayMs=%s, maxRetryDelayMs=%s."
                    + " Returns 1000ms", minRetryDelayMs, maxRetryDelayMs), e);
            return 1000; // 達保底作用傳回1秒;
        }
    }

    /**
     * 是否為事務執行邊界。設計目的是避免事務被巢狀執行的子方法再開啟一個重試事務，
     * 以免再內部子事務執行完成時（評估是否要重試）Commit到一半，外部事務又Rollback，
     * 和原本「全部成功或全部失敗」的目標不一致！且不希望在一個方法裡被迫每次處理完執行條件再呼叫一次資料庫來進行重試，
     * 因應需求採重試整個事務的方式。State的實作示意圖如下：
     * 
     * isTransBoundary(threadId) {
     *     Both true:
     *         isInTrans:       true/false;
     *         beginsTransRetry: true/false;
     * 
     *     Both false: return true;
     *     Others: return false;
     * }
     */
    protected boolean isTransBoundary(long threadId) {
        // Reads Spring's thread-bound transaction state, so a call already inside a transaction
        // started elsewhere is never a boundary.
        boolean isInTrans = TransactionSynchronizationManager.isActualTransactionActive();
        boolean beginsTrans = threadId2ShouldTransRetry.containsKey(threadId);
        return !(isInTrans || beginsTrans);
    }

    /**
     * Walks the cause chain from exc inward and returns the first link that is an instance of
     * specificCause, or null when none is. For example, a wrapper whose cause is a
     * TransientDataAccessException subclass yields that cause.
     */
    protected Throwable getSpecificCause(Throwable exc, Class<?> specificCause) {
        do {
            if (specificCause.isInstance(exc))
                return exc;

            exc = exc.getCause();
        } while (exc != null);

        return null;
    }

    /**
     * Applies the same test that retryTrans applies inline: a transient cause in the chain counts
     * unless it is a QueryTimeoutException, which is transient but excluded. A match is logged
     * together with the cause.
     */
    protected boolean shouldTransRetry(long threadId, Throwable t) {
        Throwable cause = getSpecificCause(t, TransientDataAccessException.class);
        if (cause != null && !(cause instanceof QueryTimeoutException)) {
            logger.warn(String.format("[ThreadID=%s]shouldTransRetry(%s): %s is instance of %s!", threadId,
                    t.getClass().getName(), cause.getClass().getName(), TransientDataAccessException.class.getName()),
                    cause);
            return true;
        }

        return false;
    }

    // Transaction的重試機制僅針對短暫性的重試情境，如Deadlock Exception等。
    protected Object retryTrans(ProceedingJoinPoint pjp) throws Throwable {
        // With retrying turned off, every advised call just proceeds and the map is never touched.
        if (maxRetryCnt == 0)
            return pjp.proceed();

        Object ret = null;
        long threadId = Thread.currentThread().getId();
        boolean isTransBoundary = isTransBoundary(threadId);
        boolean canRetry = false;
        long retryCnt = 0;
        String logPrefix = String.format("[ThreadID=%s, isTransBoundary=%s]retryTrans(pjp=%s)", threadId, isTransBoundary, pjp);
        try {
            // Only the boundary registers the thread. Nested calls find this entry and treat
            // themselves as non-boundary.
            if(isTransBoundary)
                threadId2ShouldTransRetry.put(threadId, false);

            do {
                try {
                    // Clears the mark left by the previous failed attempt, so only failures in
                    // this attempt decide the next retry.
                    if (canRetry) {
                        canRetry = false;
                        threadId2ShouldTransRetry.put(threadId, false);
                    }

                    ret = pjp.proceed();
                    if (retryCnt > 0)
                        logger.info(String.format("%s: Retry transaction successfully on %s times!", logPrefix, retryCnt));

                    break;
                } catch (Throwable t) {
                    Throwable cause = getSpecificCause(t, TransientDataAccessException.class);
                    boolean shouldRetryTrans = cause != null && !(cause instanceof QueryTimeoutException);
                    // The containsKey check keeps a call that has no boundary above it from
                    // creating an entry that nothing would remove.
                    if (shouldRetryTrans && threadId2ShouldTransRetry.containsKey(threadId)) {
                        logger.warn(
                                String.format("%s: Detected %s, and transaction should retry!", logPrefix, cause.getClass().getName()), t);
                        threadId2ShouldTransRetry.put(threadId, true);
                    }

                    // Nested calls leave the retry decision to the boundary.
                    if (!isTransBoundary)
                        throw t; // 一旦產生Exception，從內到外沿用原始拋出的Exception!

                    // A boundary failure that is not transient itself still retries when it is an
                    // UnexpectedRollbackException and a nested call marked the entry. This happens
                    // when an inner transient error was caught and the outer commit then found the
                    // transaction marked rollback-only.
                    if (!shouldRetryTrans) // 僅標記重試事務時支援不報錯的重試事務!
                        if (getSpecificCause(t, UnexpectedRollbackException.class) == null || !threadId2ShouldTransRetry.get(threadId))
                            throw t;

                    // The count rises before the check, so it equals the number of the retry about
                    // to run.
                    canRetry = canRetry(++retryCnt);
                    if (canRetry) {
                        logger.warn(String.format("%s: Retry transaction on %s times!", logPrefix, retryCnt), t);
                        long delayMs = genDelayMs();
                        if (delayMs > 0) {
                            try {
                                Thread.sleep(delayMs);
                            } catch (InterruptedException e) {
                                // Restores the interrupt flag and gives up with the original
                                // failure rather than the InterruptedException.
                                Thread.currentThread().interrupt();
                                throw t;
                            }
                        }
                    }
                    else {
                        logger.error(String.format("%s: Give up retrying transaction on %s times!", logPrefix, retryCnt), t);
                        throw t;
                    }
                }
            } while (canRetry);
        } finally {
            // Only the call that added the entry removes it, so nested returns leave the
            // boundary's entry in place.
            if (isTransBoundary)
                threadId2ShouldTransRetry.remove(threadId);
        }

        // Holds the result of the successful attempt, since every failing path has already thrown.
        return ret;
    }

    // @Transactional! 與 @EnableTransactionManagement(mode = AdviceMode.ASPECTJ)，
    // 緊密結合的AOP增強(Advice).
    // 注意! 不僅對上層方法有作用，對底層被呼叫者的內部方法也有！
    @Around("@annotation(org.springframework.transaction.annotation.Transactional)")
    public Object annoteAboveMethod(ProceedingJoinPoint pjp) throws Throwable {
        // A method annotated here that also sits in an annotated class matches both advices. The
        // inner of the two then finds the thread entry and acts as a nested call.
        return retryTrans(pjp);
    }

    @Around("@within(org.springframework.transaction.annotation.Transactional)")
    public Object annoteWithinClass(ProceedingJoinPoint pjp) throws Throwable {
        return retryTrans(pjp);
    }

    // ---------- 基礎定義 ----------

    private static Throwable initFailureCause;

    static {
        // Runs at class initialization. A failure is kept instead of thrown, so the class still
        // loads and aspectOf can report the cause.
        try {
            postClinit();
        } catch (Throwable x) {
            initFailureCause = x;
        }
    }

    /**
     * Throws NoAspectBoundException carrying the stored initialization failure when the singleton
     * could not be created.
     */
    public static TransRetryAspect aspectOf() {
        if (perSingletonInstance == null) {
            throw new NoAspectBoundException("com.fenmetia.framework.spring.transRetry.TransRetryAspect", initFailureCause);
        }
        return perSingletonInstance;
    }

    public static boolean hasAspect() {
        if (perSingletonInstance != null)
            return true;
        else
            return false;
    }

    private static void postClinit() {
        perSingletonInstance = new TransRetryAspect();
    }

    /**
     * Set once during class initialization; it stays null only if construction failed.
     */
    public static TransRetryAspect perSingletonInstance;
}
