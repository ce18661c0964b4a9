package club.daltelio.ui.sns.review
