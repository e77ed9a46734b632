package tw.com.mt.tm.api.service;

import java.util.List;

import tw.com.mt.tm.api.bean.Topic;

/**
 * The topic service of the API that customized reports and plugins are given.
 */
public interface TopicApiService {

    Topic getTopic(int companyKey, int topicKey);

    List<Topic> getTopics(int companyKey, int projObjKey);

    List<Topic> getTopics(int companyKey, int projObjKey, int parentKey);
}
