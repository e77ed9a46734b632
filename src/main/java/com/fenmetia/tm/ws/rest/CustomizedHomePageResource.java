/*
 * Computes a summary for one home page panel: how many of a company's projects in the selected
 * statuses carry a nonzero numeric value for a named project attribute, and the sum of those
 * values in thousands. Projects are first filtered by status. Each remaining project's attribute
 * definitions are then searched for the name, and the matching value is parsed and accumulated.
 * The response is either an empty list or three entries: the count, the formatted sum and the
 * echoed panel ID.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SdaDef;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Singleton;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/homepage/customized")
@Produces("application/json")
@Singleton
public class CustomizedHomePageResource extends ResourceBase {

    final Logger logger = LoggerFactory.getLogger(CustomizedHomePageResource.class);

    @GET
    @Path("/hfc/{company_key: [0-9]*}")
    public final List<String> getCustomers(@PathParam("company_key") int companyKey,
                                           @DefaultValue("A,C") @QueryParam("checkbox_selection") String checkboxSelection,
                                           @DefaultValue("") @QueryParam("pda_name") String pdaName,
                                           @QueryParam("panel_id") final String panelID) {
        final String comma = ",";
        final String inProgress = "A";
        final String closed = "B";
        final String cancelled = "C";
        // Checkbox letters map to project status codes: A to 31, B to 33 and C to 32. The default
        // A,C therefore selects statuses 31 and 32.
        final Map<String, Integer> statusMap = new HashMap<>();

        statusMap.put(inProgress, 31);
        statusMap.put(closed, 33);
        statusMap.put(cancelled, 32);

        try {
            // Stays empty when a query parameter is blank or no project matches
            final List<String> result = new ArrayList<>();
            int numberOfProjects = 0;
            double projectUdaSummation = 0.00;
            final List<ProjectBase> projectBases = new ArrayList<>();

            if (!checkboxSelection.isBlank() && !pdaName.isBlank()) {
                // The selection is split on commas with no trimming, so a value like "A, C" looks
                // up " C", gets null, and never selects status 32.
                final Set<Integer> selectionStatus = Arrays.stream(checkboxSelection.split(comma)).map(statusMap::get).collect(Collectors.toSet());

                // Projects with an empty state name are dropped before the status test.
                projectIF.getProjects(companyKey)
                        .stream()
                        .filter(projectBase -> !projectBase.getStateName().isEmpty())
                        .filter(projectBase -> selectionStatus.contains(projectBase.getProjStatus()))
                        .forEach(projectBases::add);

            }

            // With no selected projects the result stays empty. Otherwise three entries are
            // returned even if no project contributed a value, giving for example 0 and 0.00.
            if(projectBases.size() > 0) {
                for (ProjectBase projectBase : projectBases) {
                    // check if pdaName matches the uda project property
                    final Optional<SdaDef> pda = projectIF.getProjAttribute(companyKey, projectBase.getProjObjKey())
                            .getProjSda()
                            .getSdaOrder(-1)
                            .stream()
                            .filter(p -> p.getSdaName().equals(pdaName))
                            .findFirst();

                    //proceses the next iteration if there is no correct pdaName
                    if (pda.isEmpty()) {
                        continue;
                    }

                    try {
                        String value = projectBase.getSdaValue(pda.get().getSdaRefNo());

                        // continues to next iteration if there is no value for the uda
                        if (value == null || value.isBlank()) {
                            continue;
                        }

                        // removes commas from numerical uda value
                        value = value.replaceAll(comma, "");

                        // A value that fails to parse throws before the counter is incremented, so
                        // that project is skipped with no effect on count or sum.
                        double udaValue = Double.parseDouble(value);

                        // if val == 0 then continue to the next iteration
                        if (udaValue == 0) {
                            // Zero values are left out of both count and sum, while negative
                            // values are counted and lower the sum.
                            continue;
                        }

                        // if there is no uda value of 0 then increment numberOfProjects and add the udaValue
                        numberOfProjects++;
                        projectUdaSummation = projectUdaSummation + udaValue;

                    } catch (Exception e) {
                        // bad parse handling, do nothing on detection
                    }
                }

                // converting udaSummation to K by dividing 1000
                projectUdaSummation = projectUdaSummation / 1000.00;

                // For values 1,500 and 2,000, the sum 3500 becomes 3.5 after division by 1000 and
                // is formatted as 3.50. HALF_UP rounds an exact 0.125 up to 0.13.
                final DecimalFormat df = new DecimalFormat("#,##0.00");
                df.setRoundingMode(RoundingMode.HALF_UP);

                // Counts of 1000 or more get grouping separators from the default locale, so 1234
                // becomes 1,234 in an English locale.
                result.add((numberOfProjects >= 1000) ? String.format("%,d", numberOfProjects) : Integer.toString(numberOfProjects));
                result.add(df.format(projectUdaSummation));
                // panelID is echoed back unchanged and is null when the query parameter is absent.
                result.add(panelID);
            }

            return result;
        } catch (Exception e) {
            logger.error("fail to retrieve customized data for hfc", e);
            return new ArrayList<>();
        }
    }
}
