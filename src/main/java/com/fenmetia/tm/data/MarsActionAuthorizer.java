/*
 * Decides what one user may do with one action within its issue. The factory builds an instance
 * whose role flags are computed once in the constructor from the user's role and from comparing
 * the user's ID with the action and issue owners and the issue manager. The permission methods
 * combine these flags; canUpdateState and isCloseOrWorkflowProcessing also read the action's
 * current state on every call. Flags are not recomputed later, so a new instance is needed after
 * the owner or the user's roles change.
 */
package com.fenmetia.tm.data;

public class MarsActionAuthorizer {
	
	private Action action;
	private Issue issue;
	private User user;
	
	// ユーザー
	private boolean isMarsAdmin;			// ミッションシステム管理者
	private boolean isActionOwner;	// アクションオーナー
	private boolean isOrgManagerOfOwner;	// アクションオーナーの組織管理者
	private boolean isIssueOwner;			// イシューオーナー
	private boolean isIssueManager;		// イシューマネージャー
	
	public static MarsActionAuthorizer getInstance(Action action, Issue issue, User user) {
		return new MarsActionAuthorizer(action, issue, user);
	}
	
	private MarsActionAuthorizer(Action action, Issue issue, User user) {
		this.action = action;
		this.issue = issue;
		this.user = user;
		// Init must follow the field assignments because it reads action, issue and user.
		init();
	}
	
	private void init() {
		
		if(user.hasRole("mars_admin")) {
			isMarsAdmin = true;
		}
		
		// IDs are compared with equals, so the user's ID must be non-null here.
		if (user.getUserID().equals(action.getOwnerID())) {
			isActionOwner = true;
		}
		
		if (user.getUserID().equals(issue.getOwnerID())) {
			isIssueOwner = true;
		}
		
		if (user.getUserID().equals(issue.getManagerID())) {
			isIssueManager = true;
		}
		
		// アサインされたユーザーから、アクションオーナーの組織に対して、組織管理者の権限になる
		computeOrgUser();
	}
	
	private void computeOrgUser() {
		
		// Grants the flag when the user can manage the organization that owns the action.
		if (user.canManageOrg(action.getOwnerOrgKey())) {
			isOrgManagerOfOwner = true;
		}
	}

	// マネージャー権限
	public boolean canControl() {
		return isMarsAdmin || isIssueOwner || isIssueManager;
	}
	
	// アクションの削除権限
	public boolean canDelete() {
		return this.canControl();
	}
	
	// アクションの閲覧権限
	public boolean canView() {
		
		return true;
	}
	
	// アクションのオーナーの権限
	public boolean canUpdateOwner() {
		
		// マネージャー以外は、ルートオブジェクトを持たないアクションのオーナー組織管理者のみ変更可能
		return this.canControl() || (action.getRootObjKey() == 0 && isOrgManagerOfOwner);
	}
	
	// アクションの備考権限
	public boolean canUpdateMemo() {
		return true;
	}

	// アクション現在の状態を更新する権限
	public boolean canUpdateState() {
		
		// 1.管理職
		if(this.canControl()) {
			return true;
		}
		
		// アクション責任者
		if (isActionOwner) {
			// ワークフローモード
			if (action.isWorkflowMode()) {
				// アクションステータスが空の場合のみ
				return action.isEmptyState();
			} else {
				// 完了状態の場合、アクションステータスを変更できなくなります
				return !action.isFinishState();
			}
		}
				
		return false;
	}
	
	// アクションをクローズする権限
	public boolean canClose() {
		return this.canControl();
	}

	// 添付ファイルの権限
	public boolean canUpdateAttachment() {
		
		// マネージャーとアクションオーナーのみ
		return this.canControl() || isActionOwner;
	}

	// アクションがクローズ済み、またはワークフロー処理中かを検査する
	public boolean isCloseOrWorkflowProcessing() {
		// True when the action is closed or has a positive workflow state instance key.
		return action.isCloseState() || action.getWorkflowStateInstanceKey() > 0;
	}
}
