/*
 * Turns comma-separated notification targets, each a prefixed key such as u#12, o#5, c#7 or s#3,
 * into user keys and email addresses. computeUserKeys loads the company's organizations and user
 * briefs once, indexes them, and expands each item, calling findAllOrganization to walk the
 * organization tree for o# items. computeEmailList resolves every non-c# item to emails, while
 * computeHiddenExtraEmailTo returns only the c# keys.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Contact;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.ProjSubTeamMember;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NotificationTargetIFImpl implements NotificationTargetIF {
    private static final Logger logger = LoggerFactory.getLogger(NotificationTargetIFImpl.class);

    @Autowired
    private ResourceIF resourceIF;
    @Autowired
    private UserIF userIF;
    @Autowired
    private ProjectIF projectIF;

    /**
     * Returns the start key plus every descendant reachable through children that are not
     * suspended. adj maps a parent key to its children, and a suspended child hides its whole
     * subtree, though the start is kept regardless of its own status. Example: start 1 with adj
     * {1:[2,3], 2:[4]} and 3 suspended gives {1, 2, 4}.
     */
    Set<Integer> findAllOrganization(OrganizationBase start, Map<Integer, List<OrganizationBase>> adj) {
        HashSet<Integer> visited = new HashSet<>();
        // Marking keys when they are queued means an organization under several parents is queued
        // only once, and a cycle cannot loop forever.
        visited.add(start.getOrgObjKey());

        LinkedList<OrganizationBase> q = new LinkedList<>();
        q.push(start);

        while (!q.isEmpty()) {
            for (int size = q.size(); size > 0; size--) {
                OrganizationBase org = q.removeFirst();
                if (!adj.containsKey(org.getOrgObjKey())) {
                    continue;
                }
                for (OrganizationBase child : adj.get(org.getOrgObjKey())) {
                    if (child.isSuspended() || visited.contains(child.getOrgObjKey())) {
                        continue;
                    }
                    q.push(child);
                    visited.add(child.getOrgObjKey());
                }
            }
        }

        return visited;
    }

    @Override
    public Set<Integer> computeUserKeys(Company company, List<String> itemKeys) {
        logger.info("items: {}", itemKeys);

        HashSet<Integer> userKeys = new HashSet<>();
        try {
            List<OrganizationBase> organizations = resourceIF.getOrganizationBases(company.getCompanyKey());

            Map<Integer, List<OrganizationBase>> adj = new HashMap<>();
            for (OrganizationBase org : organizations) {
                // Children are grouped under their parent's key so findAllOrganization can walk
                // downward from any organization.
                List<OrganizationBase> list = adj.computeIfAbsent(org.getParentObjKey(), k -> new ArrayList<>());
                list.add(org);
            }

            Map<Integer, List<UserBrief>> users = new HashMap<>();
            for (UserBrief u : userIF.getUserBriefsByCompanyKey(company.getCompanyKey())) {
                List<UserBrief> list = users.computeIfAbsent(u.getOrgKey(), k -> new ArrayList<>());
                list.add(u);
            }

            for (String item : itemKeys) {
                int key = 0;
                try {
                    // substring(2) drops the two-character prefix; a non-integer tail, or an item
                    // shorter than two characters, leaves key at 0.
                    key = Integer.parseInt(item.substring(2));
                } catch (Exception e) {
                    // ignore
                }

                if (item.startsWith("u#")) {
                    userKeys.add(key);
                } else if (item.startsWith("o#")) {
                    int orgKey = key;
                    // A linear search over the loaded organizations finds the start node; an
                    // unknown key adds no users.
                    Optional<OrganizationBase> org = organizations.stream()
                            .filter(o -> o.getOrgObjKey() == orgKey)
                            .findFirst();
                    if (org.isPresent()) {
                        Set<Integer> orgKeys = findAllOrganization(org.get(), adj);
                        for (int k : orgKeys) {
                            userKeys.addAll(users.getOrDefault(k, new ArrayList<>())
                                    .stream()
                                    .map(UserBrief::getUserKey)
                                    .collect(Collectors.toList()));
                        }
                    }
                } else if (item.startsWith("c#")) {
                    Contact contact = userIF.getContactByContactKey(key);
                    if (contact != null) {
                        // Each user key string is parsed on its own, so one non-numeric entry is
                        // skipped without losing the rest.
                        contact.getUserKeyList().forEach(k -> {
                            try {
                                userKeys.add(Integer.parseInt(k));
                            } catch (Exception e) {
                                // ignore
                            }
                        });
                        contact.getGroupKeyList().forEach(k -> {
                            try {
                                int g = Integer.parseInt(k);
                                userKeys.addAll(userIF.getUsersByGroupKey(company, g).stream()
                                        .map(User::getUserKey)
                                        .collect(Collectors.toSet()));
                            } catch (Exception e) {
                                // ignore
                            }
                        });
                    }
                } else if (item.startsWith("s#")) {
                    List<ProjSubTeamMember> members = projectIF.getMembersOfSubteam(key);
                    userKeys.addAll(members.stream()
                            .map(ProjSubTeamMember::getUserKey)
                            .collect(Collectors.toList()));
                }
            }
        } catch (Exception e) {
            logger.error("fail to compute user keys", e);
        }

        return userKeys;
    }

    @Override
    public List<String> computeEmailList(Company company, String itemKeys, String extraEmailList) {
        List<String> emailList = new ArrayList<>();
        if (itemKeys != null) {
            List<String> items = Arrays.stream(itemKeys.split(","))
                    .filter(k -> !k.startsWith("c#"))
                    .collect(Collectors.toList());
            Set<Integer> userKeys = computeUserKeys(company, items);

            userIF.findAllUserEmails(company.getCompanyKey(), userKeys)
                    .forEach(email -> {
                        if (email != null && !email.trim().isEmpty()) {
                            emailList.add(email);
                        }
                    });
        }

        if (extraEmailList != null) {
            for (String email : extraEmailList.split(",")) {
                if (email != null && !email.trim().isEmpty()) {
                    emailList.add(email);
                }
            }
        }

        return emailList;
    }

    @Override
    public List<String> computeHiddenExtraEmailTo(String itemKeys) {
        if (itemKeys == null) {
            return new ArrayList<>();
        }
        List<String> hiddenExtraEmailTo = new ArrayList<>();
        Arrays.stream(itemKeys.split(","))
                .filter(k -> k.startsWith("c#"))
                .forEach(k -> {
                    try {
                        int key = Integer.parseInt(k.substring(2));
                        hiddenExtraEmailTo.add(String.valueOf(key));
                    } catch (Exception e) {
                        // ignore
                    }
                });
        return hiddenExtraEmailTo;
    }
}
