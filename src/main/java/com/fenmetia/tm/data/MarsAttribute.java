/*
 * Holds the attribute ordering for one issue type by merging BIA and UDA definitions into three
 * lists, all, detail and summary, once at construction. getDetailAttributeOrder and
 * getSummaryAttributeOrder return fresh sorted copies and insert virtual total entries after each
 * type-18 UDA whose setting lists number columns. The category and BIA/UDA accessors build on
 * these lists by filtering on a category code and view flags and then casting. getAttributeOrder
 * instead reads the detail list in load order without sorting or virtual entries.
 */
package com.fenmetia.tm.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MarsAttribute {
	private static Logger _cat = LoggerFactory.getLogger(ProjBia.class);
	
	/**
	 * The issue type key copied at construction.
	 */
	private int _rootObjKey;
	private MarsBia _marsBia;
	private MarsUda _marsUda;
	// 全部の属性順番(bia/uda)
	private List<CommonAttributeDef> _marsAllAttrOrder;
	// 全部詳細画面に選択された属性順番(bia/uda)
	private List<CommonAttributeDef> _marsDetailAttrOrder;
	// 全部簡潔画面に選択された属性順番(bia/uda)
	private List<CommonAttributeDef> _marsSummaryAttrOrder;
	
	private boolean[] _isInListOrderOfKeyIndex = new boolean[10];
	// 内蔵タスク属性のための順序アイテム番号
	private int[] _taskKeyIndexArray;

	
	/**
	 * コンストラクタ 
	 * 
	 * @param issueType
	 * @param marsBia
	 * @param marsUda
	 */
	public MarsAttribute(IssueType issueType ,MarsBia marsBia, MarsUda marsUda){
		_rootObjKey = issueType.getIssueTypeKey();
		_marsBia = marsBia;
		_marsUda = marsUda;
		// Init reads _marsBia and _marsUda, so both must be assigned first.
		init(issueType);
	}
	
	/*
	 * 初期化
	 */
	private void init(IssueType issueType) {
		
		int issueTypeKey = issueType.getIssueTypeKey();
		_marsAllAttrOrder = new LinkedList<CommonAttributeDef>();
		_marsDetailAttrOrder = new LinkedList<CommonAttributeDef>();
		_marsSummaryAttrOrder = new LinkedList<CommonAttributeDef>();
		
		// BIA entries are added before UDA entries; each list keeps this load order until a getter
		// sorts a copy.
		_marsAllAttrOrder.addAll(_marsBia.getAllBiaOrder(issueTypeKey));
		_marsAllAttrOrder.addAll(_marsUda.getAllUdaOrder(issueTypeKey));
		
		_marsDetailAttrOrder.addAll(_marsBia.getDetailBiaOrder(issueTypeKey));
		_marsDetailAttrOrder.addAll(_marsUda.getDetailUdaOrder(issueTypeKey));
		
		_marsSummaryAttrOrder.addAll(_marsBia.getSummaryBiaOrder(issueTypeKey));
		_marsSummaryAttrOrder.addAll(_marsUda.getSummaryUdaOrder(issueTypeKey));
		
	}
	
	/**
	 * ミッション種別キーを取得する
	 * @return  ミッション種別のプライマリキー
	 */
	public int getRootObjKey(){
		return _rootObjKey;
	}

	/**
	 * 新しい要素の新しい順を取得します
	 * 
	 * @return 新しい順
	 */
	public int getNextSeqNo() {
		// Works on the sorted detail order, which includes any virtual total entries.
		List<CommonAttributeDef> marsAttrList = getDetailAttributeOrder();
		int marsAttrListSize = marsAttrList.size();
		int maxSeqNo = marsAttrListSize;
		CommonAttributeDef lastMarsAttrDef = null;
		// Uses the seqNo of the last entry: if it is 7 the result is 8, and an empty list gives 1.
		// A null last entry falls back to the list size.
		if (marsAttrListSize > 0 && (lastMarsAttrDef = marsAttrList.get(marsAttrListSize-1)) != null) {
			maxSeqNo = lastMarsAttrDef.getSeqNo();
		}
		return maxSeqNo + 1;
	}

	/**
	 * 全てMarsAttrの順序を取得する
	 * @param fieldCategory フィールドカテゴリ
	 * @return 指定したフィールドカテゴリの全てMarsAttrのリスト
	 */
	public List<CommonAttributeDef> getAllAttributeOrder(int fieldCategory) {
		// Filters the sorted detail order, virtual entries included, not _marsAllAttrOrder.
		List<CommonAttributeDef> attrList = getDetailAttributeOrder();
		List<CommonAttributeDef> retList = new LinkedList<CommonAttributeDef>();
		for (CommonAttributeDef attr : attrList) {
			if (attr.getCategory() == fieldCategory) {
				retList.add(attr);
			}
		}
		return retList;
	}
	
	/**
	 * 全てMarsAttrの順序を取得する
	 * @return 全てのMarsAttrのリスト
	 */
	public List<CommonAttributeDef> getAllAttributeOrder() {
		
		// Sorts the field in place by seqNo and returns the internal list itself, so caller
		// changes alter this object.
		Collections.sort(this._marsAllAttrOrder, new Comparator<CommonAttributeDef>() {

			@Override
			public int compare(CommonAttributeDef arg0, CommonAttributeDef arg1) {
				
				return arg0.getSeqNo() - arg1.getSeqNo();
			}});
		return this._marsAllAttrOrder;
	}
	
	/**
	 * 詳細画面に表示するMarsAttrの順序を取得する
	 * @return 詳細画面に表示する全てのMarsAttrのリスト
	 */
	public List<CommonAttributeDef> getDetailAttributeOrder() {

	    // A copy is used so that removing entries and inserting virtual ones never changes the
	    // stored list.
	    List<CommonAttributeDef> list = new ArrayList<>(_marsDetailAttrOrder);

	    // Uda かつ id（refNo）が負のものを除外
	    list.removeIf(def ->
	            (def instanceof MarsUdaDef) &&
	                    (def.getRefNo() < 0));

	    // seqNo順にソート
	    list.sort(Comparator.comparingInt(CommonAttributeDef::getSeqNo));
		// Appending runs after the sort, so virtual entries stay right after their table UDA even
		// though their seqNo is larger.
		appendVirtualTableTotalUdas(list); // 無ければ追加
	    return list;
	}

	/**
	 * テーブル型UDAの合計用仮想UDAを、各テーブル型UDAの直後に追加する
	 *
	 * 仕様:
	 *  - TABLE UDA の各 number カラムごとに 1つの仮想UDAを作成
	 *  - 表示名: 「{UDA name}-{column_name}合計」
	 *  - 小数点以下桁数は setting.decimalPlaces に従う（未指定なら0）
	 */
	private void appendVirtualTableTotalUdas(List<CommonAttributeDef> list) {
		// The seqNo counter starts from the list's maximum seqNo, or 0 if none is present.
		if (list == null || list.isEmpty()) return;

		// 最大SEQの次から採番する
		int nextSeqNo = list.stream()
				.mapToInt(CommonAttributeDef::getSeqNo)
				.max()
				.orElse(0);

		// 元リストを走査しながら挿入するため、まずコピーを作る（挿入で崩れないように）
		List<CommonAttributeDef> snapshot = new ArrayList<>(list);

		// Iterating a snapshot while inserting into list avoids a ConcurrentModificationException
		// and skips the entries just added.
		for (CommonAttributeDef def : snapshot) {
			if (!(def instanceof MarsUdaDef)) continue;

			MarsUdaDef tableUda = (MarsUdaDef) def;
			// Only type 18 UDAs are expanded; a null, empty or unparsable setting, or one without
			// a tableUda array, is skipped.
			if (tableUda.getType() != 18) continue;

			String setting = tableUda.getUdaSetting();
			if (setting == null || setting.isEmpty()) continue;

			JSONObject root;
			try {
				root = new JSONObject(setting);
			} catch (Exception ignore) {
				continue;
			}

			JSONArray tableUdaArr = root.optJSONArray("tableUda");
			if (tableUdaArr == null) continue;

			// 現在のTable UDAの位置を取得して、その直後に挿入する
			int anchorIndex = findIndexByRefNo(list, tableUda.getRefNo());
			// The anchor is looked up in the live list because earlier insertions shift positions.
			if (anchorIndex < 0) continue;

			// Incrementing after each insert keeps the totals in the order of the JSON column
			// array.
			int insertIndex = anchorIndex + 1;

			for (int i = 0; i < tableUdaArr.length(); i++) {
				JSONObject col = tableUdaArr.optJSONObject(i);
				if (col == null) continue;

				// number 型のカラムだけが合計対象
				if (!"number".equalsIgnoreCase(col.optString("type"))) continue;

				String colName = col.optString("name");
				String colKey = col.optString("key");
				JSONObject colSetting = col.optJSONObject("setting");
				// decimalPlaces defaults to 0 when the column has no setting object or no such
				// key.
				int decimalPlaces = (colSetting != null) ? colSetting.optInt("decimalPlaces", 0) : 0;

				// 既に合計UDAが存在していたら追加しない
				int vRefNo = generateVirtualRefNo(tableUda.getRefNo(), colKey);
				// Skips a column whose generated refNo is already present, so two columns with the
				// same key produce one total.
				if (findIndexByRefNo(list, vRefNo) >= 0) {
					continue;
				}

				MarsUdaDef virtual = new MarsUdaDef();

				virtual.setUdaRefNo(vRefNo); // MarsUdaDef 側(CommonAttributeDef)の refNo が負IDになる想定
				virtual.setUdaType(8);
				// A UDA named "Cost" with a column "Price" yields "Cost-Price合計".
				virtual.setUdaName(tableUda.getUdaName() + "-" + colName + "合計");
				// SEQは重複してもいいが、できれば一意寄りに（ここでは最大値+1）
				nextSeqNo++;
				// Incremented before use: with seqNos 1, 2 and 5, two totals get 6 and 7.
				virtual.setUdaSeqNo(nextSeqNo);
				virtual.setUdaIsInDetailView("Y");
				virtual.setUdaIsInSummaryView("Y");

				// 仮想UDAであることを setting で判別できるようにする
				JSONObject vSetting = new JSONObject();
				// The setting records the source UDA refNo, the column key and the decimal places
				// for later totalling.
				vSetting.put("virtual", true);
				vSetting.put("srcTableUdaRefNo", tableUda.getRefNo());
				vSetting.put("totalKey", colKey);          // col.key を保持
				vSetting.put("decimalPlaces", decimalPlaces);
				virtual.setUdaSetting(vSetting.toString());

				list.add(insertIndex, virtual);
				insertIndex++;
			}
		}
	}
	private int generateVirtualRefNo(int tableRefNo, String colKey) {
		// Objects.hash gives 31*(31+tableRefNo)+hash(colKey); tableRefNo 5 with a null key gives
		// 1116, returned as -1116. The result is never positive, a hash of 0 stays 0, and
		// MIN_VALUE maps to -2147483647 because its absolute value cannot be negated.
		int h = Objects.hash(tableRefNo, colKey);
		// 絶対値化して負の固定値を作る
		return (h == Integer.MIN_VALUE) ? -2147483647 : -Math.abs(h);
	}


	private int findIndexByRefNo(List<CommonAttributeDef> list, int refNo) {
		for (int i = 0; i < list.size(); i++) {
			// Returns the first match, or -1 when no entry has the refNo.
			if (list.get(i).getRefNo() == refNo) return i;
		}
		return -1;
	}




	/**
	 * 簡潔ビューに表示するMarsAttrの順序を取得する
	 * @return 簡潔ビューに表示する全てのMarsAttrのリスト
	 */
	public List<CommonAttributeDef> getSummaryAttributeOrder() {
		
		// Same pipeline as the detail order: copy, drop negative-refNo UDAs, sort, then add
		// virtual totals.
		List<CommonAttributeDef> list = new ArrayList<>(_marsSummaryAttrOrder);

	    // Uda かつ id（refNo）が負のものを除外
	    list.removeIf(def ->
            (def instanceof MarsUdaDef) &&
                    (def.getRefNo() < 0));

	    // seqNo順にソート
	    list.sort(Comparator.comparingInt(CommonAttributeDef::getSeqNo));
		appendVirtualTableTotalUdas(list);
	    return list;
	}

	/**
	 * 指定したカテゴリの、詳細画面に表示する属性の順序を取得する
	 * @param fieldCategory フィールドカテゴリ
	 * @return 同様なフィールドカテゴリの、詳細画面に表示するMarsAttrのリスト
	 */
	public List<CommonAttributeDef> getAttributeOrder(int fieldCategory) {
		// Uses the unsorted detail list, so results are in load order and contain no virtual
		// entries.
		List<CommonAttributeDef> attrList = getAttributeOrder();
		List<CommonAttributeDef> retList = new LinkedList<CommonAttributeDef>();
		for (CommonAttributeDef attr : attrList) {
			if (attr.getCategory() == fieldCategory && attr.isInDetailView()) {
				retList.add(attr);
			}
		}
		return retList;
	}
	
	/**
	 * 詳細画面に表示するMarsAttrの順序を取得する
	 * @return 詳細画面に表示する全てのMarsAttrのリスト
	 */
	public List<CommonAttributeDef> getAttributeOrder() {
		List<CommonAttributeDef> retList = new LinkedList<CommonAttributeDef>();
		for (CommonAttributeDef attr : _marsDetailAttrOrder) {
			if (attr.isInDetailView()) {
				retList.add(attr);
			}
		}
		return retList;
	}
	
	/**
	 * 指定したカテゴリの、簡潔画面とリスト画面に表示する属性の順序を取得する
	 * @param attrCategory 属性のカテゴリ
	 * @return 同様なフィールドカテゴリの、その上の画面に表示するMarsAttrのリスト
	 */
	public List<CommonAttributeDef> getSummaryAttributeOrder(int attrCategory) {
		// Unlike the detail variant, this one filters the sorted summary copy, virtual entries
		// included.
		List<CommonAttributeDef> attrList = getSummaryAttributeOrder();
		List<CommonAttributeDef> retList = new LinkedList<CommonAttributeDef>();
		for (CommonAttributeDef attr : attrList) {
			if (attr.getCategory() == attrCategory && attr.isInSummaryView()) {
				retList.add(attr);
			}
		}
		return retList;
	}

	/**
	 * objListからrefNoを取り出し、setへ変換する
	 * 
	 * @param defList
	 *            MarsBiaDefあるいはMarsUdaDefのリスト
	 * @return defList内の0以上のRefNoの集合
	 */
	private Set<Integer> transToRefNoSet(List defList) {
		Set<Integer> retSet = new HashSet<Integer>();
		for (Object obj: defList) {
			// Objects other than BIA or UDA definitions keep -1 and, like any negative refNo, are
			// left out.
			int refNo = -1;
			if (obj instanceof MarsBiaDef) {
				refNo = ((MarsBiaDef) obj).getBiaRefNo();
			} else if (obj instanceof MarsUdaDef) {
				refNo = ((MarsUdaDef) obj).getUdaRefNo();
			}
			if (refNo >= 0) {
				retSet.add(refNo);
			} 
		}
		return retSet;
	}
	
	/**
	 * _marsBia での defaultBiaList MarsBiaDefの順番を返す
	 * 
	 * @param defaultBiaList
	 *            システム設定の列順リスト
	 * @return {@link #_marsBia} の中（つまりこのイシュー）に無かった場合追加したBIA定義リスト
	 */
	public List<MarsBiaDef> getDefaultBiaOrder(List<MarsBiaDef> defaultBiaList) {
		List<MarsBiaDef> retList = new LinkedList<MarsBiaDef>();
		retList.addAll(getAllBiaOrder());
		// The set is built once and not updated in the loop, so defaults are checked only against
		// the existing BIA order.
		Set<Integer> repeatSet = transToRefNoSet(retList);
		for (MarsBiaDef marsBia: defaultBiaList) {
			int biaRefNo = marsBia.getBiaRefNo();
			// A default is appended only when its refNo is new and _marsBia allows enabling it.
			if (!repeatSet.contains(biaRefNo) && _marsBia.isCanEnabledBIA(marsBia)) {
				retList.add(marsBia);
			} 
		}
		return retList;
	}

	/**
	 * 全てBiaの順序を取得する
	 * @return 全てのBiaのリスト
	 */
	public List<MarsBiaDef> getAllBiaOrder() {
		List<MarsBiaDef> retList = new LinkedList<MarsBiaDef>();
		// Relies on every category 1 entry in the detail order being a MarsBiaDef; the cast fails
		// otherwise.
		List<CommonAttributeDef> attrList = getAllAttributeOrder(1);
		for (CommonAttributeDef attr : attrList) {
			MarsBiaDef marsBiaDef = (MarsBiaDef)attr;
			if (marsBiaDef != null) {
				retList.add(marsBiaDef);
			}
		}
		return retList;
	}
	
	/**
	 * 詳細画面に表示するBiaの順序を取得する
	 * @return 詳細画面に表示する全てのBiaのリスト
	 */
	public List<MarsBiaDef> getBiaOrder() {
		List<MarsBiaDef> retList = new LinkedList<MarsBiaDef>();
		// 基本
		List<CommonAttributeDef> attrList = getAttributeOrder(1);
		for (CommonAttributeDef attr : attrList) {
			MarsBiaDef marsBiaDef = (MarsBiaDef)attr;
			// isInDetailView was already checked by getAttributeOrder(1), so this repeats that
			// filter.
			if (marsBiaDef != null && marsBiaDef.isInDetailView()) {
				retList.add(marsBiaDef);
			}
		}
		return retList;
	}

	/**
	 * リスト画面に表示するBiaの順序を取得する
	 * @return リスト画面に表示する全てのBiaのリスト
	 */
	public List<MarsBiaDef> getListBiaOrder() {
		List<MarsBiaDef> retList = new LinkedList<MarsBiaDef>();
		// 基本
		List<CommonAttributeDef> attrList = getSummaryAttributeOrder(1);
		for (CommonAttributeDef attr : attrList) {
			MarsBiaDef marsBiaDef = (MarsBiaDef)attr;
			if (marsBiaDef != null && marsBiaDef.isInSummaryView()) {
				retList.add(marsBiaDef);
			}
		}
		return retList;
	}

	
	/**
	 * イシュー定義オブジェクトを取得する
	 * @return イシュー定義オブジェクト
	 */
	public MarsBia getMarsBia() {
		return _marsBia;
	}

	/**
	 * 詳細画面に表示するUdaのrefNoの順序を取得する
	 * @return 詳細画面に表示する全てのUdaのrefNoのリスト
	 */
	public List<Integer> getUdaRefNoOrder() {
		List<Integer> retList = new LinkedList<Integer>();
		// Reads category 3 entries from the unsorted detail list, so refNos come in load order.
		List<CommonAttributeDef> attrList = getAttributeOrder(3);
		for (CommonAttributeDef marsAttrDef : attrList) {
			retList.add(marsAttrDef.getRefNo()); 
		}
		return retList;
	}
	
	/**
	 * 詳細画面に表示するUdaの順序を取得する
	 * @return 詳細画面に表示する全てのUdaのリスト
	 */
	public List<MarsUdaDef> getUdaOrder() {
		List<MarsUdaDef> retList = new LinkedList<MarsUdaDef>();
		List<CommonAttributeDef> attrList = getAttributeOrder(3);
		for (CommonAttributeDef attr : attrList) {
			MarsUdaDef marsUdaDef = (MarsUdaDef) attr;
			if (marsUdaDef != null) {
				retList.add(marsUdaDef);
			}
		}
		return retList;
	}
	
	/**
	 * リスト画面に表示するUdaの順序を取得する
	 * @return リスト画面に表示する全てのUdaのリスト
	 */
	public List<MarsUdaDef> getListUdaOrder() {
		List<MarsUdaDef> retList = new LinkedList<MarsUdaDef>();
		// Draws from the sorted summary order, so virtual totals with category 3 would appear here
		// too.
		List<CommonAttributeDef> attrList = getSummaryAttributeOrder(3);
		for (CommonAttributeDef marsAttrDef : attrList) {
			MarsUdaDef marsUdaDef = (MarsUdaDef) marsAttrDef;
			if (marsUdaDef != null && marsUdaDef.isInSummaryView()) {
				retList.add(marsUdaDef);
			}
		}
		return retList;
	}

	/**
	 * イシュー用のUda定義を取得する
	 * @return イシュー用のUda定義
	 */
	public MarsUda getMarsUda() {
		return _marsUda;
	}
	
	/**
	 * プロジェクト組織情報の変更を反映する（現在は処理なし）
	 * 
	 * @param projTeam 変更するプロジェクト組織情報
	 */
	public void resetProjTeam(ProjTeam projTeam) {
		
	}
	
}
