/*
 * Serves topic lookups by reading topic records from the topic service and the owning project's
 * attributes from the project service, then combining both in a TopicConverter. Each method wraps
 * a ServerException from either service in an InternalException whose message names the keys
 * involved, keeping the original exception as the cause.
 */
package tw.com.mt.tm.api.service.impl;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.ProjAttribute;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.TopicIF;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;

import tw.com.mt.tm.api.InternalException;
import tw.com.mt.tm.api.bean.Topic;
import tw.com.mt.tm.api.internal.TopicConverter;
import tw.com.mt.tm.api.service.TopicApiService;

@Controller
public class TopicApiServiceImpl implements TopicApiService {

    @Autowired private ProjectIF projectIF;
    @Autowired private TopicIF topicIF;

    @Override
    public Topic getTopic(int companyKey, int topicKey) {
        try {
            TopicBase tb = topicIF.getTopicBase(companyKey, topicKey);
            // The project key comes from the topic just read, so the topic must be fetched before
            // the project attribute.
            ProjAttribute attr = projectIF.getProjAttribute(companyKey, tb.getProjObjKey());

            return new TopicConverter().convert(tb, attr);
        } catch (ServerException e) {
            throw new InternalException(
                    String.format("Unable to get topic %s from company %s", topicKey, companyKey),
                    e
            );
        }
    }

    @Override
    public List<Topic> getTopics(int companyKey, int projObjKey) {

        try {
            ProjAttribute projAttribute = projectIF.getProjAttribute(companyKey, projObjKey);

            // The topic service is queried by project key alone; companyKey is used only for the
            // project-attribute lookup and the error message.
            List<TopicBase> topicBases = topicIF.getTopics(projObjKey);

            return new TopicConverter().convert(topicBases, projAttribute);
        } catch (ServerException e) {
            throw new InternalException(
                    String.format("Unable to get topics from project %s company %s", projObjKey, companyKey),
                    e
            );
        }
    }

    @Override
    public List<Topic> getTopics(int companyKey, int projObjKey, int parentKey) {

        try {
            ProjAttribute projAttribute = projectIF.getProjAttribute(companyKey, projObjKey);

            // Differs from the two-argument overload only in also passing parentKey to the topic
            // service.
            List<TopicBase> topicBases = topicIF.getTopics(projObjKey, parentKey);

            return new TopicConverter().convert(topicBases, projAttribute);
        } catch (ServerException e) {
            throw new InternalException(
                    String.format("Unable to get topics under parent %s from project %s company %s",
                            parentKey, projObjKey, companyKey),
                    e
            );
        }
    }
}
