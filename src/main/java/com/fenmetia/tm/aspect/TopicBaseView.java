/*
 * Intercepts each TopicDao method, including those of subtypes, that returns one TopicBase or a
 * List<TopicBase>. It runs the method and passes the loaded topics to the inherited
 * computeIsArchivedFlag, then returns them to the caller. Both pointcuts use if(), so the advice
 * applies only while BaseClass.PRODUCTION_MODE is true when the join point is reached.
 */
package com.fenmetia.tm.aspect;

import com.fenmetia.tm.data.TopicBase;

import java.util.Arrays;
import java.util.List;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class TopicBaseView extends BaseClass {

    @Pointcut("(execution(com.fenmetia.tm.data.TopicBase com.fenmetia.tm.data.dao.TopicDao+.*(..)) && if())")
    public static boolean loadTopicPointcut() {
        return BaseClass.PRODUCTION_MODE;
    }

    @Around("loadTopicPointcut()")
    public Object aroundLoadTopic(ProceedingJoinPoint pjp) throws Throwable {
        TopicBase topicBase = (TopicBase) pjp.proceed();
        // Wrapping the single topic in a one-element list lets both advice methods share the
        // list-based helper.
        computeIsArchivedFlag(Arrays.asList(topicBase));

        return topicBase;
    }

    @Pointcut("(execution(java.util.List<com.fenmetia.tm.data.TopicBase> com.fenmetia.tm.data.dao.TopicDao+.*(..)) && if())")
    public static boolean loadTopicsPointcut() {
        return BaseClass.PRODUCTION_MODE;
    }

    @Around("loadTopicsPointcut()")
    public List<TopicBase> aroundLoadTopics(ProceedingJoinPoint pjp) throws Throwable {
        List<TopicBase> topicBaseList = (List<TopicBase>) pjp.proceed();
        computeIsArchivedFlag(topicBaseList);

        return topicBaseList;
    }
}
