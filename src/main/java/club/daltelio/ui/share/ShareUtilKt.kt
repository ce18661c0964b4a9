package club.daltelio.ui.share
