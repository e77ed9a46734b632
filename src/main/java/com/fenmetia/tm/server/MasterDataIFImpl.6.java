/*
 * Orders a worksheet's master data entries for display and writes group-key changes back to the
 * database. rearrangeMasterDataBaseForSorting splits the input into group headers, the members of
 * each group and ungrouped entries. It sorts each part through ListSortInfo using the same
 * worksheet key, sort index, sort order and WorkSheetUda. It then joins the parts so unarchived
 * content comes before archived content and all group headers come last. It returns the full
 * ordering plus its item and group parts under fixed map keys, and throws a RuntimeException when
 * the result's size differs from the input's. batchUpdateMasterDataGroupKey sends rows of
 * group-key parameters to the database in one JDBC batch.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.tm.data.ListSortInfo;
import com.fenmetia.tm.data.MasterDataBase;
import com.fenmetia.tm.data.WorkSheetUda;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service bean; its UserIF dependency is injected by field autowiring.
 */
@Service
public class MasterDataIFImpl extends TimestampedObjectCacheManager implements UserIFListener, MasterDataIF
{
   private static final Logger LOGGER = LoggerFactory.getLogger( MasterDataIFImpl.class );
   @Autowired
   private UserIF          userIF;

   /*
    * Sorted order: unarchived grouped items, unarchived ungrouped items, archived grouped items,
    * archived ungrouped items, then the unarchived and archived groups themselves.
    */
   private Map<String, List<MasterDataBase>> rearrangeMasterDataBaseForSorting( List<MasterDataBase> masterDataBaseList, int workSheetObjKey,
           int masterDataSortingIndex, int masterDataSortingOrder, WorkSheetUda workSheetUda, int countOfGroups )
   {
      Map<String, List<MasterDataBase>> resultMap = new HashMap<>();
      List<MasterDataBase> sortedList = new ArrayList<>();
      List<MasterDataBase> sortedListOfItems = new ArrayList<>();
      List<MasterDataBase> sortedListOfGroups = new ArrayList<>();

      List<MasterDataBase> groupedAndNotArchivedMasterDataObjects = new ArrayList<>();
      List<MasterDataBase> groupedAndArchivedMasterDataObjects = new ArrayList<>();
      List<MasterDataBase> ungroupedAndNotArchivedMasterDataObjects = new ArrayList<>();
      List<MasterDataBase> ungroupedAndArchivedMasterDataObjects = new ArrayList<>();

      List<MasterDataBase> unArchivedGroupItems = new ArrayList<>();
      List<MasterDataBase> archivedGroupItems = new ArrayList<>();

      // Group headers are entries with a nonzero group key whose isGroup is true. Their sorted
      // order sets the order in which each group's members are emitted below.
      List<MasterDataBase> GroupItemList = masterDataBaseList.stream().filter( x -> x.getGroupKey() != 0 ).filter( MasterDataBase::isGroup )
              .collect( Collectors.toList() );

      ListSortInfo listSortInfoForGroupItems = new ListSortInfo( 18 );
      listSortInfoForGroupItems.setList( workSheetObjKey, masterDataSortingIndex, masterDataSortingOrder, GroupItemList, workSheetUda );
      List<MasterDataBase> sortedListOfGroupItems = listSortInfoForGroupItems.getSortedList();

      // Splitting the headers after sorting keeps the sort order within both the unarchived and
      // the archived header lists.
      unArchivedGroupItems.addAll( sortedListOfGroupItems.stream().filter( x -> !x.isArchived() ).collect( Collectors.toList() ) );
      archivedGroupItems.addAll( sortedListOfGroupItems.stream().filter( MasterDataBase::isArchived ).collect( Collectors.toList() ) );

      // Members are gathered per group in header order, so grouped items come out group by group.
      // Only entries whose isGroupFlag is "N" are taken as members and sorted within their group.
      // Each group's archived members go to a separate list that is emitted after all unarchived
      // items.
      for ( MasterDataBase sortedListOfGroupItem : unArchivedGroupItems )
      {
         int groupKey = sortedListOfGroupItem.getGroupKey();
         List<MasterDataBase> groupedAndNotArchivedMasterDataList = masterDataBaseList.stream().filter( x -> x.getGroupKey() == groupKey )
                 .filter( x -> "N".equals( x.getIsGroupFlag() ) ).collect( Collectors.toList() );

         ListSortInfo listSortInfoForGroupedMasterDataObjects = new ListSortInfo( 18 );
         listSortInfoForGroupedMasterDataObjects.setList( workSheetObjKey, masterDataSortingIndex, masterDataSortingOrder,
                 groupedAndNotArchivedMasterDataList, workSheetUda );
         List<MasterDataBase> sortedListOfGroupedAndNotArchivedMasterDataObjects = listSortInfoForGroupedMasterDataObjects.getSortedList();

         groupedAndNotArchivedMasterDataObjects.addAll( sortedListOfGroupedAndNotArchivedMasterDataObjects.stream().filter( x -> !x.isArchived() )
                 .collect( Collectors.toList() ) );
         groupedAndArchivedMasterDataObjects.addAll( sortedListOfGroupedAndNotArchivedMasterDataObjects.stream()
                 .filter( MasterDataBase::isArchived ).collect( Collectors.toList() ) );
      }

      // Archived groups must hold only archived members. A single unarchived member aborts the
      // whole rearrangement with a RuntimeException, so no partial result is returned.
      for ( MasterDataBase sortedListOfGroupItem : archivedGroupItems )
      {
         int groupKey = sortedListOfGroupItem.getGroupKey();
         List<MasterDataBase> groupedAndNotArchivedMasterDataList = masterDataBaseList.stream().filter( x -> x.getGroupKey() == groupKey )
                 .filter( x -> "N".equals( x.getIsGroupFlag() ) ).collect( Collectors.toList() );

         ListSortInfo listSortInfoForGroupedMasterDataObjects = new ListSortInfo( 18 );
         listSortInfoForGroupedMasterDataObjects.setList( workSheetObjKey, masterDataSortingIndex, masterDataSortingOrder,
                 groupedAndNotArchivedMasterDataList, workSheetUda );
         List<MasterDataBase> sortedListOfGroupedAndNotArchivedMasterDataObjects = listSortInfoForGroupedMasterDataObjects.getSortedList();

         List<MasterDataBase> unArchivedMasterDataInsideArchivedGroupList = sortedListOfGroupedAndNotArchivedMasterDataObjects.stream()
                 .filter( x -> !x.isArchived() ).collect( Collectors.toList() );

         groupedAndNotArchivedMasterDataObjects.addAll( unArchivedMasterDataInsideArchivedGroupList );
         if ( !unArchivedMasterDataInsideArchivedGroupList.isEmpty() )
         {
            LOGGER.error(
                    "ArchivedGroup should not have any unArchivedMasterData, error group name {}, wsam_obj_key {}, group_key {}, workSheetObjKey {}",
                    sortedListOfGroupItem.getMasterDataName(), sortedListOfGroupItem.getMasterDataObjKey(), sortedListOfGroupItem.getGroupKey(),
                    workSheetObjKey );
            throw new RuntimeException( "ArchivedGroup should not have any unArchivedMasterData" );

         }
         groupedAndArchivedMasterDataObjects.addAll( sortedListOfGroupedAndNotArchivedMasterDataObjects.stream().filter( MasterDataBase::isArchived )
                 .collect( Collectors.toList() ) );
      }

      // Every entry with group key 0 counts as ungrouped here, with no isGroup filter, and all of
      // them are sorted once as a single list.
      List<MasterDataBase> ungroupedAndNotArchivedMasterDataList = masterDataBaseList.stream().filter( x -> x.getGroupKey() == 0 )
              .collect( Collectors.toList() );

      ListSortInfo listSortInfoForUngroupedMasterDataObjects = new ListSortInfo( 18 );
      listSortInfoForUngroupedMasterDataObjects.setList( workSheetObjKey, masterDataSortingIndex, masterDataSortingOrder,
              ungroupedAndNotArchivedMasterDataList, workSheetUda );
      List<MasterDataBase> sortedListOfGroupedAndNotArchivedMasterDataObjects = listSortInfoForUngroupedMasterDataObjects.getSortedList();

      ungroupedAndNotArchivedMasterDataObjects.addAll( sortedListOfGroupedAndNotArchivedMasterDataObjects.stream().filter( x -> !x.isArchived() )
              .collect( Collectors.toList() ) );
      ungroupedAndArchivedMasterDataObjects.addAll( sortedListOfGroupedAndNotArchivedMasterDataObjects.stream()
              .filter( MasterDataBase::isArchived ).collect( Collectors.toList() ) );
      // Worked example: an unarchived group G (key 5) holding unarchived a and archived b, plus an
      // ungrouped unarchived c, gives items a, c, b and groups G. sortedList is therefore a, c, b,
      // G, with size 4, matching the input.
      sortedListOfItems.addAll( groupedAndNotArchivedMasterDataObjects );
      sortedListOfItems.addAll( ungroupedAndNotArchivedMasterDataObjects );
      sortedListOfItems.addAll( groupedAndArchivedMasterDataObjects );
      sortedListOfItems.addAll( ungroupedAndArchivedMasterDataObjects );
      sortedList.addAll( sortedListOfItems );
      sortedListOfGroups.addAll( unArchivedGroupItems );
      sortedListOfGroups.addAll( archivedGroupItems );
      sortedList.addAll( sortedListOfGroups );

      // An input element that lands in no bucket makes the sizes differ and raises an exception
      // instead of being silently dropped. One example is a member whose group key matches no
      // header.
      if ( sortedList.size() != masterDataBaseList.size() )
      {
         LOGGER.error( "sortedList.size() != masterDataBaseList.size()" );
         LOGGER.error( "sortedList.size() is {}", sortedList.size() );
         LOGGER.error( "masterDataBaseList.size() is {}", masterDataBaseList.size() );
         throw new RuntimeException( "sortedList.size() != masterDataBaseList.size()" );
      }

      // Callers read the three lists by these exact string keys. sortedList holds the items
      // followed by the groups.
      resultMap.put( "sortedList", sortedList );
      resultMap.put( "sortedListOfItems", sortedListOfItems );
      resultMap.put( "sortedListOfGroups", sortedListOfGroups );

      if ( sortedList.size() != sortedListOfItems.size() + sortedListOfGroups.size() )
      {
         LOGGER.error( "sortedList.size() != (sortedListOfItems.size() + sortedListOfGroups.size())" );
         LOGGER.error( "sortedList.size() is {}", sortedList.size() );
         LOGGER.error( "sortedListOfItems.size() is {}", sortedListOfItems.size() );
         LOGGER.error( "sortedListOfGroups.size() is {}", sortedListOfGroups.size() );
         throw new RuntimeException( "sortedList.size() != (sortedListOfItems.size() + sortedListOfGroups.size())" );
      }
      return resultMap;
   }

   @Transactional
   private void batchUpdateMasterDataGroupKey( List<List<Integer>> updateGroupKeyList )
   {
      // Each inner list supplies the bound parameters for one run of the group-key update
      // statement taken from SqlBuilder.
      getJdbcTemplate().batchUpdate( SqlBuilder.SQL_MasterData.retrieve_sql( MasterDataUpdateGroupKey ), updateGroupKeyList );
   }
}
