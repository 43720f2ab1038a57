/*
 * Removes its one attachment from AttachmentsFragment.attachments when the row's delete button is
 * clicked, then has the fragment rebuild every row. List.remove drops the first element that is
 * equal to it.
 */
package com.telnetro.ecal.eventeditor;

import android.view.View;

import com.telnetro.ecal.util.models.Attachment;

final class RemoveAttachmentClickListener implements View.OnClickListener {

	private final AttachmentsFragment attachmentsFragment;
	private final Attachment attachment;

	RemoveAttachmentClickListener(AttachmentsFragment attachmentsFragment, Attachment attachment) {
		this.attachmentsFragment = attachmentsFragment;
		this.attachment = attachment;
	}

	@Override
	public void onClick(View v) {
		this.attachmentsFragment.attachments.remove(attachment);
		this.attachmentsFragment.updateAttachmentViews();
	}
}
