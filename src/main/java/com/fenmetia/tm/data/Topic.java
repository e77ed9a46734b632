/*
 * Wraps a TopicBase reference that is fixed at construction, together with the topic's documents,
 * subtopics, modification log and trigger log. Callers attach these lists through setters, and
 * each stays null until set. The object key is read through the wrapped TopicBase, and
 * hasSubTopics treats a null list and an empty list alike as no subtopics.
 */
package com.fenmetia.tm.data;

import java.util.List;

public class Topic extends TaskContainer {

    private final TopicBase topicBase;

    private List<Doc> docs;

    private List<TopicBase> subtopics;

    private List<ModLog> _modLog = null;

    public void setModLog(List<ModLog> modLog) {
        _modLog = modLog;
    }

    public List<ModLog> getModLog() {
        return _modLog;
    }

    private List<TriggerLog> _triggerLog = null;

    public void setTriggerLog(List<TriggerLog> triggerLog) {
        _triggerLog = triggerLog;
    }

    public List<TriggerLog> getTriggerLog() {
        return _triggerLog;
    }

    private void init() {
    }

    public Topic(TopicBase _topicBase) {
        this.topicBase = _topicBase;
        init();
    }

    /**
     * Delegates to the TopicBase given to the constructor, so a Topic built with null throws here.
     */
    public int getTopicObjKey() {
        return this.topicBase.getTopicObjKey();
    }

    public boolean hasSubTopics() {
        return subtopics != null && subtopics.size() > 0;
    }

    public TopicBase getTopicBase() {
        return topicBase;
    }

    public List<Doc> getDocs() {
        return docs;
    }

    public void setDocs(List<Doc> docs) {
        this.docs = docs;
    }

    public List<TopicBase> getSubtopics() {
        return subtopics;
    }

    public void setSubtopics(List<TopicBase> subtopics) {
        this.subtopics = subtopics;
    }
}
