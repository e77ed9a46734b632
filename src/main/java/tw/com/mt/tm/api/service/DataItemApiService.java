package tw.com.mt.tm.api.service;

import java.util.List;

import tw.com.mt.tm.api.bean.DataItem;

/**
 * The data item service of the API that customized reports and plugins are given.
 */
public interface DataItemApiService {

    DataItem getDataItem(int companyKey, int fileKey);

    List<DataItem> getDataItems(int fileKey, int set);

    List<DataItem> getAllDataItems(int projKey, int set);

    List<DataItem> getDataItems(int companyKey, List<Integer> dataItemKeys);
}
